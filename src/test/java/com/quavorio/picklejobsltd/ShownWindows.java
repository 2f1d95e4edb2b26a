package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test code only: the host never tells an activity's window that it is shown, so
 * View.getWindowVisibility() stays GONE, where a device gives VISIBLE (JobMapActivity shows its
 * alerts only then). This sets each activity's window visible as it is attached. Only the value
 * read changes: nothing is drawn or dispatched. Call install() before starting the app.
 */
final class ShownWindows implements Application.ActivityLifecycleCallbacks {

    static void install() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ShownWindows());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                try {
                    Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                    attachInfo.setAccessible(true);
                    Object info = attachInfo.get(decor);
                    Field visibility = info.getClass().getDeclaredField("mWindowVisibility");
                    visibility.setAccessible(true);
                    visibility.setInt(info, View.VISIBLE);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onWindowDetached() {
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
