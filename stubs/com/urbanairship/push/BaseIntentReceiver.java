package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for Urban Airship's BaseIntentReceiver (not served by any registry): the base of the
 * app's own receiver, registered in its manifest for PushManager.ACTION_PUSH_RECEIVED and
 * ACTION_NOTIFICATION_OPENED. It turns those broadcasts into onPushReceived and
 * onNotificationOpened.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage message = new PushMessage(intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE));
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
        if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            onPushReceived(context, message, notificationId);
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, message, notificationId);
        }
    }

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    /** Returns true when the app has opened its own screen for the notification. */
    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);
}
