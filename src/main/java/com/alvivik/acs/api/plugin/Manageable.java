/*
 * Lifecycle contract with an initialize step and a shutdown step.
 */
package com.alvivik.acs.api.plugin;

public interface Manageable
{
    public void initialize();
    public void shutdown();
}
