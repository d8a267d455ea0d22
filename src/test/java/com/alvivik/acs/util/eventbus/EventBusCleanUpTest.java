/*
 * Checks that after EventBus.cleanUp the shared transport is null and that both unsubscribe forms
 * return quietly, with nothing written to standard error. One recorder is subscribed first so that
 * there is a real handle to pass.
 */
package com.alvivik.acs.util.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;

import com.alvivik.acs.api.comm.message.types.NotificationEvent;
import com.alvivik.commons.log.CapturedStderr;

/**
 * Runs in its own JVM: cleanUp drops the shared transport for good.
 */
public class EventBusCleanUpTest {

	@Rule
	public CapturedStderr stderr = new CapturedStderr();

	@Test
	public void afterCleanUpBothUnsubscribeCallsDoNothing() {
		// The handle comes from before cleanUp, so both calls below act on a subscription the bus
		// no longer holds.
		Object handle = EventBus.subscribe(NotificationEvent.class, new EventBusTest.Recorder<NotificationEvent>());

		EventBus.cleanUp();
		EventBus.unsubscribe(NotificationEvent.class, handle);
		EventBus.unsubscribe(handle);

		assertNull(EventBus.getTransport());
		assertEquals("", stderr.text());
	}
}
