// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (our own small dispatcher).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listeners are matched by instanceof, so a listener on a base class (even an abstract one such as
 * PlayerInteractEvent) receives every subclass event. Order: priority, then registration order.
 * A cancelled event skips the remaining listeners unless they were registered with receiveCanceled.
 */
public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> call, long order, Set<Class<?>> rejected) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long counter;

    public EventBus(String name) { this.name = name; }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = isClass ? null : c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == isClass) found.add(m);
        found.sort(Comparator.comparing(Method::getName));
        for (Method m : found) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event argument");
            m.setAccessible(true);
            SubscribeEvent a = m.getAnnotation(SubscribeEvent.class);
            Object receiver = isClass ? null : target;
            add(target, m.getParameterTypes()[0], a.priority(), a.receiveCanceled(), e -> invoke(m, receiver, e));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private void add(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<? extends Event> call) {
        listeners.add(new Listener(owner, type, priority, receiveCanceled, (Consumer<Event>) call, counter++, ConcurrentHashMap.newKeySet()));
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
    }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    /**
     * Forge works out a lambda's event type here, when the listener is added; this stub stores a
     * null type for a lambda and learns it during post, skipping events the lambda cannot take.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(listener, typeOf(listener), priority, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        add(listener, eventType, priority, receiveCanceled, listener);
    }

    /** A Consumer class with a declared type argument gives its type; a lambda gives null (probed on post). */
    private static Class<?> typeOf(Consumer<?> listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass())
            for (Type t : c.getGenericInterfaces())
                if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                        && p.getActualTypeArguments()[0] instanceof Class<?> arg) return arg;
        return null;
    }

    @Override
    public boolean post(Event event) {
        // A listener's exception leaves post directly; Forge's bus first passes it to the bus's
        // exception handler and then rethrows.
        for (Listener l : listeners) {
            if (l.type() != null ? !l.type().isInstance(event) : l.rejected().contains(event.getClass())) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.type() != null) {
                l.call().accept(event);
                continue;
            }
            // A lambda's event type is erased: a ClassCastException of the event itself at the
            // lambda's entry means the listener takes another type; remember and skip it.
            try {
                l.call().accept(event);
            } catch (ClassCastException ex) {
                String msg = String.valueOf(ex.getMessage());
                if (!msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) throw ex;
                l.rejected().add(event.getClass());
            }
        }
        return event.isCanceled();
    }
}
