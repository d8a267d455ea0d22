/*
 * Keeps a map from event type to its subscribers. Each published event is delivered, on the
 * caller's thread, to every subscriber whose registered type is the event's class or one of its
 * supertypes. Subscribing wraps the listener in an EventAdapter and returns it, and both
 * unsubscribe methods match against that adapter. Mutating methods are synchronized and swap in
 * fresh lists, so publish iterates without a lock.
 */
package com.alvivik.acs.util.eventbus.impl;

import com.alvivik.acs.api.comm.message.Event;
import com.alvivik.acs.util.eventbus.EventListener;
import com.alvivik.acs.util.eventbus.EventSubscriber;
import com.alvivik.acs.util.eventbus.Transport;
import com.alvivik.commons.log.AxioLoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * 
 * Default Transport implementation that dispatches events synchronously to
 * the subscribers registered per event type.
 * 
 */
public class EventBusImpl implements Transport<Event> {

	private static final Logger logger = AxioLoggerFactory.getLogger(EventBusImpl.class);

	// subscriber collections are replaced by copies on every change, never modified in place
	private Map<Class<? extends Event>, Collection<EventSubscriber>> map = new ConcurrentHashMap<Class<? extends Event>, Collection<EventSubscriber>>();

	@Override
	public void publish(Event e) 
	{
		logger.trace("Event sent: " + e.toString());

		// A listener registered for Event receives every event, while one registered for
		// NotificationEvent receives only those and their subclasses. An exception thrown by a
		// listener propagates to the publisher and skips the remaining deliveries.
		Set<Entry<Class<? extends Event>, Collection<EventSubscriber>>> entrySet = map.entrySet();
		Iterator<Entry<Class<? extends Event>, Collection<EventSubscriber>>> iter = entrySet.iterator();
		while (iter.hasNext()) 
		{
			Entry<Class<? extends Event>, Collection<EventSubscriber>> next = iter.next();
			Class<? extends Event> key = next.getKey();
			if (implementsInterface(e, key)) 
			{
				Collection<EventSubscriber> value = next.getValue();
				for (EventSubscriber eventSubscriber : value) 
				{
					eventSubscriber.onEvent(e);
				}
			}

		}

	}

	/**
	 * True when the object's runtime class is interf or a subclass or implementer of it.
	 */
	private static Boolean implementsInterface(Object object, Class interf) {
		return interf.isAssignableFrom(object.getClass());
	}

	@Override
	public synchronized EventSubscriber subscribe(Class type, EventListener<Event> listener) 
	{
		logger.debug("Subscribing: " + type);

		// A new adapter is created on each call, so subscribing the same listener twice yields two
		// handles and two deliveries.
		EventAdapter adapter = new EventAdapter(listener);
		Collection<EventSubscriber> collection = map.get(type);

		Collection<EventSubscriber> duplicate = new ArrayList<EventSubscriber>();
		if (collection != null) {
			for (EventSubscriber sub : collection) {
				duplicate.add(sub);
			}

		}
		duplicate.add(adapter);
		// put replaces the whole list, leaving readers of the previous list undisturbed.
		map.put(type, duplicate);

		return adapter;

	}

	@Override
	public synchronized void unsubscirbe(Class type, EventSubscriber listener) {
		logger.debug("Unsubscribing: " + type);
		Collection<EventSubscriber> collection = map.get(type);

		// Both failures surface as RuntimeException, which EventBus catches and logs.
		if (collection == null)
			throw new RuntimeException("No subscribers exist for type " + type);

		Collection<EventSubscriber> duplicate = new ArrayList<EventSubscriber>();
		for (EventSubscriber sub : collection) {
			duplicate.add(sub);
		}

		// Matches by equals, so the argument must be the adapter returned by subscribe, not the
		// original listener. An emptied list stays mapped under its type.
		boolean removed = duplicate.remove(listener);
		if (removed == false) {
			throw new RuntimeException("Unsubscribtion was unsuccessfull " + type);
		}

		map.put(type, duplicate);

	}

	class EventAdapter implements EventSubscriber {

		protected EventListener<Event> listener;

		public EventAdapter(EventListener<Event> listener) {
			this.listener = listener;
		}

		@Override
		public void onEvent(Event e) {
			logger.trace("Event received");
			listener.onEvent(e);

		}

	}

	
	@Override
	public synchronized void unsubscribe(Object listener) {

		Set<Entry<Class<? extends Event>, Collection<EventSubscriber>>> entrySet = map.entrySet();
		Iterator<Entry<Class<? extends Event>, Collection<EventSubscriber>>> iter = entrySet.iterator();
		while (iter.hasNext()) 
		{
			Entry<Class<? extends Event>, Collection<EventSubscriber>> next = iter.next();

			Collection<EventSubscriber> value = next.getValue();
			Collection<EventSubscriber> duplicate = new ArrayList<EventSubscriber>();
			for (EventSubscriber sub : value) 
			{
				duplicate.add(sub);
			}

			// A listener that is not found is not an error here, unlike in the type-specific
			// variant.
			boolean remove = duplicate.remove(listener);
			if (remove == true) 
			{
				logger.debug(listener + " was removed as subscriber from " + next.getKey().getName());
			}

			// On a ConcurrentHashMap entry, setValue writes through to the map, so every type gets
			// a fresh copy whether or not anything was removed.
			next.setValue(duplicate);

		}

	}

}
