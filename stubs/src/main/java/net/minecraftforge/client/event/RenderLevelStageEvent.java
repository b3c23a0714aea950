// Stand-in for Forge's net.minecraftforge.client.event.RenderLevelStageEvent.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

/** Fired at each stage of drawing the level, with the camera and the pose the world is drawn in. */
public class RenderLevelStageEvent extends Event {
    /** A point in the level drawing. */
    public static final class Stage {
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");

        private final String name;

        private Stage(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    public Camera getCamera() { return camera; }
}
