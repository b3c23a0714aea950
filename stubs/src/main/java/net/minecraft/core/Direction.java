// Stand-in for the host's net.minecraft.core.Direction.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
