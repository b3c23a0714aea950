// Stand-in for Forge's net.minecraftforge.fml.event.IModBusEvent.
package net.minecraftforge.fml.event;

/** Marks events fired on the mod bus. */
public interface IModBusEvent {}
