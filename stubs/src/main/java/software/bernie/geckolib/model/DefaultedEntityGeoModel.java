// Stand-in for GeckoLib's software.bernie.geckolib.model.DefaultedEntityGeoModel.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An entity model whose asset paths come from one name; the texture is textures/entity/<name>.png. */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation texture;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this.texture = new ResourceLocation(assetSubpath.m_135827_(), "textures/entity/" + assetSubpath.m_135815_() + ".png");
    }

    @Override public ResourceLocation getTextureResource(T animatable) { return texture; }
}
