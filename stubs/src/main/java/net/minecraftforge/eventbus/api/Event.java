// Stand-in for Forge's net.minecraftforge.eventbus.api.Event.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
        canceled = cancel;
    }

    public boolean hasResult() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
            if (c.isAnnotationPresent(HasResult.class)) return true;
        return false;
    }

    public Result getResult() { return result; }

    public void setResult(Result value) { result = value; }
}
