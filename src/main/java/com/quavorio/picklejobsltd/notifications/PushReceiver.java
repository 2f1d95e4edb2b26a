package com.quavorio.picklejobsltd.notifications;

import android.content.Context;
import android.content.Intent;

import com.quavorio.picklejobsltd.events.Events;
import com.quavorio.picklejobsltd.utils.Key;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import de.greenrobot.event.EventBus;

/**
 * Receives the pushes Urban Airship delivers. A push's extras are strings: the job (Key.JOB_ID)
 * and the kind of notification (Key.NOTIFICATION_TYPE, an EPushType name).
 */
public class PushReceiver extends BaseIntentReceiver {

    /**
     * A new notification: screens that show the unread count fetch it again.
     */
    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        EventBus.getDefault().post(new Events.OnNotificationNumberChanged());
    }

    /**
     * Opens the job's notifications, which route by the push type. JOB_ID stays a string there.
     */
    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        Intent notifications = new Intent(context, NotificationsDetailsActivity.class);
        notifications.putExtra(Key.PUSH_INTENT, message.getPushBundle().getString(Key.NOTIFICATION_TYPE));
        notifications.putExtra(Key.JOB_ID, message.getPushBundle().getString(Key.JOB_ID));
        notifications.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(notifications);
        return true;
    }
}
