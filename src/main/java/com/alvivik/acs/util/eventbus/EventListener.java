/*
 * Callback invoked with each published event that matches its subscription.
 */
package com.alvivik.acs.util.eventbus;

import com.alvivik.acs.api.comm.message.Event;

public interface EventListener<T extends Event> {

	public void onEvent(T event);

}
