// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimatableManager.
package software.bernie.geckolib.core.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The animatable's controllers by name. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    /**
     * Read-only view in this stub; GeckoLib returns its own mutable controller map.
     */
    public Map<String, AnimationController<T>> getAnimationControllers() { return Collections.unmodifiableMap(controllers); }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) { this.manager = manager; }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> c : controllers) ((Map) manager.controllers).put(c.getName(), c);
            return this;
        }
    }
}
