/*
 * Exercises the static EventBus. Subscribe returns a handle object, publish delivers to listeners
 * registered for the event's class or any supertype, and unsubscribe takes either a type and a
 * handle or only a handle. Recorder collects the delivered events so assertions can inspect them,
 * and CapturedStderr catches the warnings EventBus logs. The bus is shared, so subscriptions made
 * by one test stay registered for later tests. Each test therefore asserts only on its own fresh
 * listeners or on its own event class.
 */
package com.alvivik.acs.util.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;

import com.alvivik.acs.api.comm.message.Event;
import com.alvivik.acs.api.comm.message.types.NotificationEvent;
import com.alvivik.acs.api.comm.message.types.NotificationType;
import com.alvivik.commons.log.CapturedStderr;

public class EventBusTest {

	@Rule
	public CapturedStderr stderr = new CapturedStderr();

	static class OtherEvent implements Event {
	}

	/**
	 * Used only by the concurrency test, so no subscriber left by another test adds to the
	 * delivery count there.
	 */
	static class CountedEvent implements Event {
	}

	/**
	 * Keeps every delivered event in arrival order; EventBusCleanUpTest uses it too. Assertions
	 * read the list right after publish, which relies on delivery finishing before publish
	 * returns.
	 */
	static class Recorder<T extends Event> implements EventListener<T> {
		final List<T> received = new ArrayList<T>();

		@Override
		public void onEvent(T event) {
			received.add(event);
		}
	}

	@Test
	public void publishReachesListenersOfTheClassAndItsSupertypesOnly() {
		Recorder<NotificationEvent> notifications = new Recorder<NotificationEvent>();
		Recorder<Event> all = new Recorder<Event>();
		Recorder<OtherEvent> others = new Recorder<OtherEvent>();
		EventBus.subscribe(NotificationEvent.class, notifications);
		EventBus.subscribe(Event.class, all);
		EventBus.subscribe(OtherEvent.class, others);

		// The two-argument constructor must give the type MESSAGE, as the assertion below checks.
		NotificationEvent event = new NotificationEvent("Caption", "Text");
		EventBus.publish(event);

		assertEquals(1, notifications.received.size());
		assertSame(event, notifications.received.get(0));
		assertEquals(NotificationType.MESSAGE, notifications.received.get(0).getType());
		assertSame(event, all.received.get(0));
		assertTrue(others.received.isEmpty());
	}

	@Test
	public void unsubscribeFromATypeWithTheHandleStopsDelivery() {
		Recorder<NotificationEvent> listener = new Recorder<NotificationEvent>();
		Object handle = EventBus.subscribe(NotificationEvent.class, listener);

		// The handle returned by subscribe, not the listener, identifies the subscription; this
		// form removes it without any warning.
		EventBus.unsubscribe(NotificationEvent.class, handle);
		EventBus.publish(new NotificationEvent("c", "t"));

		assertTrue(listener.received.isEmpty());
		assertEquals("", stderr.text());
	}

	@Test
	public void rawListenerOrTypeWithoutSubscribersIsOnlyWarnedAbout() {
		Recorder<NotificationEvent> listener = new Recorder<NotificationEvent>();
		Object handle = EventBus.subscribe(NotificationEvent.class, listener);

		// Neither call matches a subscription: the first passes the listener instead of its
		// handle, the second names a type the handle was not subscribed to. Each only logs a
		// warning, so the listener still gets the event.
		EventBus.unsubscribe(NotificationEvent.class, listener);
		EventBus.unsubscribe(OtherEvent.class, handle);
		EventBus.publish(new NotificationEvent("c", "t"));

		assertEquals(1, listener.received.size());
		String warnings = stderr.text();
		// The first warning shows the listener's default toString, the class name then @ and a
		// hash, so only the prefix is compared. The second ends with the Class.toString of the
		// type.
		assertTrue(warnings, warnings.contains("WARN com.alvivik.acs.util.eventbus.EventBus - Unable to unsubscribe subscriber "
				+ "com.alvivik.acs.util.eventbus.EventBusTest$Recorder@"));
		assertTrue(warnings, warnings.contains(" from type class com.alvivik.acs.util.eventbus.EventBusTest$OtherEvent\n"));
	}

	@Test
	public void unsubscribeTheHandleFromEveryTypeLeavesOtherSubscriptions() {
		Recorder<Event> listener = new Recorder<Event>();
		Object onEvent = EventBus.subscribe(Event.class, listener);
		EventBus.subscribe(NotificationEvent.class, listener);

		// Removes only the Event subscription behind this handle. The NotificationEvent
		// subscription of the same listener remains, so one delivery arrives instead of two.
		EventBus.unsubscribe(onEvent);
		EventBus.publish(new NotificationEvent("c", "t"));

		assertEquals(1, listener.received.size());
	}

	@Test
	public void subscribingDuringDeliveryDoesNotChangeThatDelivery() {
		final Recorder<NotificationEvent> late = new Recorder<NotificationEvent>();
		EventBus.subscribe(NotificationEvent.class, new EventListener<NotificationEvent>() {
			@Override
			public void onEvent(NotificationEvent event) {
				// Runs on every delivery, so each publish adds another copy of late. The first
				// publish must not reach the copy added during its own delivery.
				EventBus.subscribe(NotificationEvent.class, late);
			}
		});

		EventBus.publish(new NotificationEvent("c", "t"));
		assertTrue(late.received.isEmpty());
		EventBus.publish(new NotificationEvent("c", "t"));
		// The second publish reaches the copy added during the first, but not the one its own
		// delivery adds, hence exactly one.
		assertEquals(1, late.received.size());
	}

	@Test
	public void subscribingFromSeveralThreadsAtOnceKeepsEverySubscriber() throws InterruptedException {
		final AtomicInteger deliveries = new AtomicInteger();
		final EventListener<CountedEvent> counter = new EventListener<CountedEvent>() {
			@Override
			public void onEvent(CountedEvent event) {
				deliveries.incrementAndGet();
			}
		};
		// 8 threads each subscribe the same listener 500 times. Every subscription counts
		// separately, so publish must call the listener 4000 times if no concurrent add was lost.
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				@Override
				public void run() {
					for (int j = 0; j < 500; j++) {
						EventBus.subscribe(CountedEvent.class, counter);
					}
				}
			};
			threads[i].start();
		}
		// All subscriptions must be complete before publishing, or the count would be short.
		for (Thread thread : threads) {
			thread.join();
		}

		EventBus.publish(new CountedEvent());
		assertEquals(8 * 500, deliveries.get());
	}
}
