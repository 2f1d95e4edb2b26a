/*
 * Its single static method, setNotification, has an empty body, so calling it has no effect.
 */
package com.quavorio.picklejobsltd.utils;

public class NotificationManager {
    public static void setNotification(){
    }
}
