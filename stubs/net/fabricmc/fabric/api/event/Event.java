// Stand-in for Fabric API's Event: listeners in order, called through the invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public abstract class Event<T> {
	protected final List<T> listeners = new CopyOnWriteArrayList<>();
	protected T invoker;

	public final T invoker() { return invoker; }

	public abstract void register(T listener);

	/** An event whose invoker, made by the factory from the listeners, calls each of them. */
	public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
		return new Event<T>() {
			{ invoker = invokerFactory.apply(listeners); }

			@Override
			public void register(T listener) { listeners.add(listener); }
		};
	}
}
