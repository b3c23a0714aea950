// Stand-in for Forge's net.minecraftforge.client.event.InputEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Player input on the client. */
public abstract class InputEvent extends Event {
    /** A mouse button pressed or released. */
    public abstract static class MouseButton extends InputEvent {
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() { return button; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }

        /** Before the game handles the button; cancelling drops it. */
        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }

        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }

    /** The mouse wheel turned (delta > 0 is up); cancelling drops it. */
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta, mouseX, mouseY;

        /**
         * Forge's scrolling event also reports which mouse buttons are held while the wheel turns;
         * this stub carries only the delta and the cursor position.
         */
        public MouseScrollingEvent(double scrollDelta, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDelta() { return scrollDelta; }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }

    /** Attack, use or pick-block about to run; cancelling stops it, swing-hand says whether the arm swings. */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public int getButton() { return button; }

        public KeyMapping getKeyMapping() { return keyMapping; }

        public InteractionHand getHand() { return hand; }

        public void setSwingHand(boolean value) { handSwing = value; }

        public boolean shouldSwingHand() { return handSwing; }
    }
}
