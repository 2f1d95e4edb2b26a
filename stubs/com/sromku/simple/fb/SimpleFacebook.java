package com.sromku.simple.fb;

import android.app.Activity;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Stand-in for Simple Facebook's SimpleFacebook (not served by any registry). No Facebook service
 * is reached: login succeeds at once as a local identity whose name is the Java system property
 * "stub.facebook.user" (default "Pickle Tester"); its profile id is a number made from the name
 * and its email "<name with dots>@example.com". Published feeds are kept in the static list
 * SimpleFacebook.published, in order, for tests to read. All listeners are called at once.
 */
public class SimpleFacebook {

    /** Everything published so far, oldest first. */
    public static final List<Feed> published = new ArrayList<Feed>();

    private static final SimpleFacebook instance = new SimpleFacebook();
    private static boolean loggedIn;

    private SimpleFacebook() {
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return instance;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void login(OnLoginListener listener) {
        loggedIn = true;
        listener.onLogin();
    }

    public void logout(OnLogoutListener listener) {
        loggedIn = false;
        listener.onLogout();
    }

    public void getProfile(OnProfileListener listener) {
        String name = System.getProperty("stub.facebook.user", "Pickle Tester");
        String id = String.valueOf(Math.abs((long) name.hashCode()));
        String email = name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", ".")
                + "@example.com";
        listener.onComplete(new Profile(id, email, name));
    }

    /** Keeps the feed (with or without the dialog) and reports its post id. */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        published.add(feed);
        listener.onComplete("post-" + published.size());
    }
}
