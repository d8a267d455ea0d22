/*
 * Static facade that forwards publish, subscribe and unsubscribe calls to one shared Transport, an
 * EventBusImpl by default. The handle returned by subscribe is what unsubscribe expects back.
 * Unsubscribe failures are logged as warnings rather than thrown. cleanUp discards the shared
 * transport.
 */
package com.alvivik.acs.util.eventbus;

import com.alvivik.acs.api.comm.message.Event;
import com.alvivik.acs.util.eventbus.impl.EventBusImpl;
import com.alvivik.commons.log.AxioLoggerFactory;

import org.slf4j.Logger;

/**
 * 
 *         EventBus or class for handling event comminication.
 *         Uses EventBusImpl as the default transport.
 */
public class EventBus {

	private static Transport transport = new EventBusImpl();
	private static final Logger logger = AxioLoggerFactory.getLogger(EventBus.class);

	public static Transport getTransport() {
		return transport;
	}

	public static void publish(Event e) {

		getTransport().publish(e);

	}

	/**
	 * Returns the subscriber handle created by the transport; keep it in order to unsubscribe
	 * later.
	 */
	public static Object subscribe(Class<? extends Event> type, EventListener<? extends Event> listener) {
		return getTransport().subscribe(type, listener);
	}

	public static void unsubscribe(Class type, Object listener) {

		try {
			// The transport is null after cleanUp, in which case nothing is removed.
			if (getTransport() != null) {
				getTransport().unsubscirbe(type, (EventSubscriber) listener);
			}
		} catch (Exception e) {
			logger.warn("Unable to unsubscribe subscriber " + listener + " from type " + type);
		}

	}
	
	public static void unsubscribe(Object listener) {

		try {
			if (getTransport() != null) {
				getTransport().unsubscribe(listener);
			}
		} catch (Exception e) {
			logger.warn("Unable to unsubscribe subscriber " + listener );
		}

	}

	public static void cleanUp() {

		transport = null;

	}

}
