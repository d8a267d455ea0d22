/*
 * Severity levels a NotificationEvent can carry; MESSAGE is the default.
 */
package com.alvivik.acs.api.comm.message.types;

public enum NotificationType {
	
	ERROR,
	WARNING,
	MESSAGE;

}
