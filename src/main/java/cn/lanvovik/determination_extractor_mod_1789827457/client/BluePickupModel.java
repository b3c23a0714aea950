/*
 * Geckolib model for the blue pickup entity. Its geometry, animation and texture locations all
 * derive from the single name it is given.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.BluePickupEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * BluePickupModel -- Geckolib model for the BluePickupEntity.
 */
public class BluePickupModel extends DefaultedEntityGeoModel<BluePickupEntity> {

    public BluePickupModel() {
        super(new ResourceLocation("determination_extractor_mod_1789827457", "blue_pickup"));
    }
}
