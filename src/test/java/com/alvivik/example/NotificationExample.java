/*
 * Builds a NotificationEvent from the caption, the text and an optional type name given on the
 * command line. It subscribes a listener that logs the type, caption and text, publishes the
 * event, then unsubscribes with the returned handle. Arguments after the third are ignored.
 */
package com.alvivik.example;

import com.alvivik.acs.api.comm.message.types.NotificationEvent;
import com.alvivik.acs.api.comm.message.types.NotificationType;
import com.alvivik.acs.util.eventbus.EventBus;
import com.alvivik.acs.util.eventbus.EventListener;
import com.alvivik.commons.exception.AxioRuntimeException;
import com.alvivik.commons.exception.Codes;
import com.alvivik.commons.log.AxioLoggerFactory;

import org.slf4j.Logger;

/**
 * Example: publishes one NotificationEvent from the arguments caption, text and an optional
 * NotificationType to a listener that logs it through a cleaning logger.
 */
public class NotificationExample {

	private static final Logger logger = AxioLoggerFactory.getLogger(NotificationExample.class);

	enum ExampleCodes implements Codes {
		UNKNOWN_TYPE;

		@Override
		public String getMessage(Object... args) {
			// Here args[0] is the unmatched name passed in by toType.
			return "No notification type named " + args[0];
		}
	}

	public static void main(String[] args) {
		NotificationEvent event;
		// At least two arguments are needed; with fewer, reading args[1] throws
		// ArrayIndexOutOfBoundsException.
		if (args.length > 2) {
			event = new NotificationEvent(args[0], args[1], toType(args[2]));
		} else {
			event = new NotificationEvent(args[0], args[1]);
		}

		Object handle = EventBus.subscribe(NotificationEvent.class, new EventListener<NotificationEvent>() {
			@Override
			public void onEvent(NotificationEvent n) {
				logger.info("{} {}: {}", n.getType(), n.getCaption(), n.getText());
			}
		});
		EventBus.publish(event);
		EventBus.unsubscribe(NotificationEvent.class, handle);
	}

	private static NotificationType toType(String name) {
		try {
			// The valueOf method needs the exact constant name, case-sensitive. An unknown name
			// such as foo becomes an AxioRuntimeException with the cause kept, whose message reads
			// "UNKNOWN_TYPE: No notification type named foo".
			return NotificationType.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw new AxioRuntimeException(e, ExampleCodes.UNKNOWN_TYPE, name);
		}
	}

}
