/*
 * Pluggable delivery mechanism behind EventBus: it publishes events and registers or removes
 * listeners, returning the subscriber handle used for removal.
 */
package com.alvivik.acs.util.eventbus;

import com.alvivik.acs.api.comm.message.Event;

/**
 * 
 * Transportation interface for the event bus.
 */

public interface Transport<T extends Event> {

	public void publish(T event);

	public EventSubscriber subscribe(Class type, EventListener<T> listener);

	public void unsubscirbe(Class type, EventSubscriber listener);
	
	public void unsubscribe(Object listener);

}
