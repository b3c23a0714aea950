// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationController.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** Asks its handler each frame what to play; remembers the animation last set. */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    /**
     * Stored only, whereas GeckoLib blends into a new animation over this many ticks.
     */
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }

    public T getAnimatable() { return animatable; }

    public int getTransitionLength() { return transitionLength; }

    /**
     * Only stores it; GeckoLib also queues its stages to play.
     */
    public void setAnimation(RawAnimation animation) { this.currentAnimation = animation; }

    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    /** Runs the handler for one frame; STOP clears the animation. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }
}
