package com.alvivik.acs.api.comm.message;

/**
 * Abstract Interface from which all communication Events must be derived.
 */
public interface Event {
	
	
	
	
	
}
