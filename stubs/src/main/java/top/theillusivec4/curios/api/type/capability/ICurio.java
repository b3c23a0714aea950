// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICurio.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    /** What happens to a curio when its wearer dies. */
    enum DropRule { DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY }
}
