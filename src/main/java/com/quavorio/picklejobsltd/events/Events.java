/*
 * Holds event marker classes; OnNotificationNumberChanged carries no data of its own.
 */
package com.quavorio.picklejobsltd.events;

public class Events {
    public static final class OnNotificationNumberChanged {

    }
}
