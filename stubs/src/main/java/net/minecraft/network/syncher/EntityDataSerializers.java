// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers.
package net.minecraft.network.syncher;

/**
 * These serializers have empty bodies here; Minecraft's write and read values on the network.
 */
public class EntityDataSerializers {
    private EntityDataSerializers() {}

    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
}
