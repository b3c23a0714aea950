// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }

    void appendJson(StringBuilder b) {
        b.append(",\"clickEvent\":{\"action\":\"").append(action.name().toLowerCase())
            .append("\",\"value\":").append(MutableComponent.quote(value)).append('}');
    }

    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }
}
