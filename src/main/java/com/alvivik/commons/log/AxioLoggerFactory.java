/*
 * Hands out loggers that route through AxioLogger: each call fetches the SLF4J logger for the
 * class or name and wraps it.
 */
package com.alvivik.commons.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Factory for generating {@link AxioLogger} instances
 *
 */
public class AxioLoggerFactory {

    private AxioLoggerFactory() {
    }
    
    public static Logger getLogger(Class clazz) {
        final Logger logger = LoggerFactory.getLogger(clazz);
        // A new wrapper is created on every call, even for the same class.
        return new AxioLogger(logger);
    }

    public static Logger getLogger(String name) {
        final Logger logger = LoggerFactory.getLogger(name);
        return new AxioLogger(logger);
    }

}
