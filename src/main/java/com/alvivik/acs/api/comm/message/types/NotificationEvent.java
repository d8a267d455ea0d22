/*
 * Immutable notification carrying a caption, a body text and a severity, published through the
 * event bus like any other Event.
 */
package com.alvivik.acs.api.comm.message.types;

import com.alvivik.acs.api.comm.message.Event;

public class NotificationEvent implements Event {
	
	private NotificationType type;
	private String caption;
	private String text;
	
	/**
	 * Defaults the severity to MESSAGE.
	 */
	public NotificationEvent( String caption , String text)
	{
		this(caption,text,NotificationType.MESSAGE);
	}
	
	public NotificationEvent(String caption, String text,NotificationType type) {
		this.caption = caption;
		this.text = text;
		this.type = type;
	}

	
	public NotificationType getType() {
		return type;
	}

	
	public String getCaption() {
		return caption;
	}

	
	public String getText() {
		return text;
	}

}
