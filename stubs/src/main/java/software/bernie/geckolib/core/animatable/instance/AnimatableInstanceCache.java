// Stand-in for GeckoLib's software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Holds the animatable's manager, whose controllers are registered on first request. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        // Ignores the id: one manager for all, unlike GeckoLib's instanced cache.
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return (AnimatableManager<T>) manager;
    }
}
