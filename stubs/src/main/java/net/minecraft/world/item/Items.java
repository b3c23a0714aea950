// Stand-in for Minecraft's net.minecraft.world.item.Items.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = item(); // air
    public static final Item f_41859_ = item();
    public static final Item f_41913_ = item();
    public static final Item f_42153_ = item();
    public static final Item f_42393_ = item();
    public static final Item f_42405_ = item(); // wheat
    public static final Item f_42415_ = item(); // diamond
    public static final Item f_42417_ = item();
    public static final Item f_42418_ = item();
    public static final Item f_42480_ = item();
    public static final Item f_42481_ = item();
    public static final Item f_42482_ = item();
    public static final Item f_42483_ = item();
    public static final Item f_42500_ = item(); // bone
    public static final Item f_42518_ = item();
    public static final Item f_42542_ = item();
    public static final Item f_42545_ = item();
    public static final Item f_42589_ = item(); // potion
    public static final Item f_42615_ = item(); // book
    public static final Item f_42678_ = item();
    public static final Item f_42679_ = item();
    public static final Item f_42680_ = item();
    public static final Item f_42681_ = item();
    public static final Item f_42682_ = item();
    public static final Item f_42683_ = item();
    public static final Item f_42791_ = vanilla("netherite_ingot"); // the mod's "has_netherite" (blue_pickup recipe)
    public static final Item f_260451_ = item();
    public static final Item f_41940_ = vanilla("poppy"); // in the flowers tag (a sheep killed holding one summons Asgore)

    private static Item item() { return new Item(new Item.Properties()); }

    // Vanilla items a job finds by id or tag are registered under minecraft:<id>.
    private static Item vanilla(String id) {
        Item item = item();
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
