package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/*
 * Stand-in for Urban Airship's PushManager (not served by any registry): keeps the alias the app
 * gives (null clears it). Nothing is registered with a push service. In place of the service,
 * deliverPush hands a push to the app as Urban Airship does, a broadcast that the app's receiver
 * (a BaseIntentReceiver) gets, and openNotification is the user opening that push's notification.
 */
public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private final Context context;
    private String alias;
    private int lastNotificationId;

    public PushManager(Context context) {
        this.context = context;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /** A push with these extras arrives; returns the id of the notification it shows. */
    public int deliverPush(Bundle extras) {
        lastNotificationId++;
        send(ACTION_PUSH_RECEIVED, extras, lastNotificationId);
        return lastNotificationId;
    }

    /** The user opens the notification of a push delivered with these extras. */
    public void openNotification(Bundle extras, int notificationId) {
        send(ACTION_NOTIFICATION_OPENED, extras, notificationId);
    }

    private void send(String action, Bundle extras, int notificationId) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PUSH_MESSAGE, extras);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        context.sendBroadcast(intent);
    }
}
