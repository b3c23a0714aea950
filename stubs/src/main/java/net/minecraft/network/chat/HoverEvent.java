// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        private final String name;

        private Action(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    void appendJson(StringBuilder b) {
        b.append(",\"hoverEvent\":{\"action\":\"").append(action.name).append("\",\"contents\":")
            .append(value instanceof MutableComponent c ? c.toJson() : MutableComponent.quote(String.valueOf(value))).append('}');
    }

    @Override public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }
}
