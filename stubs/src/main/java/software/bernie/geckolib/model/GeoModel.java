// Stand-in for GeckoLib's software.bernie.geckolib.model.GeoModel.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Where an animatable's assets are found (here only its texture is asked for). */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getTextureResource(T animatable);
}
