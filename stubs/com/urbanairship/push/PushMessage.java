package com.urbanairship.push;

import android.os.Bundle;

/*
 * Stand-in for Urban Airship's PushMessage (not served by any registry): a push as it arrives,
 * its extras in a Bundle of strings.
 */
public class PushMessage {

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
