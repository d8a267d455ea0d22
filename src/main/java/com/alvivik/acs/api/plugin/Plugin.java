/*
 * A manageable component that also exposes an identifier, name and description.
 */
package com.alvivik.acs.api.plugin;

public interface Plugin extends Manageable
{
    public Object getId();
    public String getName();
    public String getDescripton();
}
