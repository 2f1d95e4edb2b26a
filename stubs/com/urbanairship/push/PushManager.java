package com.urbanairship.push;

/*
 * Stand-in for Urban Airship's PushManager (not served by any registry): keeps the alias the app
 * gives (null clears it). Nothing is registered with a push service.
 */
public class PushManager {

    private String alias;

    public PushManager() {
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
