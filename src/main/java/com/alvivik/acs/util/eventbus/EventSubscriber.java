/*
 * Marker type for the listener wrappers that the transport stores and returns.
 */
package com.alvivik.acs.util.eventbus;

public interface EventSubscriber extends EventListener {

}
