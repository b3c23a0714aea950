// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.RawAnimation.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A chain of named animation stages, each played once or looped. */
public final class RawAnimation {
    public record Stage(String animationName, boolean loop) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() { return Collections.unmodifiableList(stages); }
}
