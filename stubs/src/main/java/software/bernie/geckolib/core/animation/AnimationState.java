// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationState.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** One frame's view of the animatable, given to a controller's handler. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean isMoving;
    private AnimationController<T> controller;

    /**
     * Takes no limb-swing values, unlike GeckoLib's constructor.
     */
    public AnimationState(T animatable, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    void withController(AnimationController<T> controller) { this.controller = controller; }

    public T getAnimatable() { return animatable; }

    public float getPartialTick() { return partialTick; }

    public boolean isMoving() { return isMoving; }

    public AnimationController<T> getController() { return controller; }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
