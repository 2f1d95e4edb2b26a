package com.quavorio.picklejobsltd;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestCase {

    @Test
    public void j8_mapShowsNearbyJobsCurrencyAndUnreadCount() {
        JobMapActivity mapB = signUp("Bob Jones", "07700900222", "bob@example.com");
        int own = postJob(mapB, "Paint a fence", 30f, false, false);
        Account b = account();
        UserService.logout();
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int near = postJob(mapA, "Fix a tap", 20f, true, false);
        Extra extra = new Extra();
        extra.setJobID(own);
        extra.setUserName(account().username);
        call(mapA, l -> Request.getInstance().pAcceptJobRequest(own, mapA, l, extra));
        synchronized (server.store()) {
            server.store().currency = "usd";
        }

        JobMapActivity map = resume(b);

        // A user without a profile picture is sent to the profile screen (meant).
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> pin(map, near) != null);
        assertNull(pin(map, own));
        assertEquals("1", ((Button) map.findViewById(R.id.btnNotify)).getText().toString());
        assertEquals("usd", Preferences.getStripeCurrency());
        assertEquals(51.5074, server.store().user(b.username).latitude, 1e-6);
        assertEquals(-0.1278, server.store().user(b.username).longitude, 1e-6);
    }

    @Test
    public void j8_plainStartOfTheMapWorks() {
        signUp("Ann Smith", "07700900111", "ann@example.com");
        // As the system starts it again, with no extras and no Stripe redirect data.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), JobMapActivity.class);
        JobMapActivity map = Robolectric.buildActivity(JobMapActivity.class, plain).setup().get();
        settle();
        assertNotNull(mapView(map));
    }

    // helpers

    private static View mapView(JobMapActivity map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static View pin(JobMapActivity map, int jobId) {
        return mapView(map).findViewWithTag(String.valueOf(jobId));
    }

    /** The user comes back to the map from a screen it opened. */
    private void back(JobMapActivity map) {
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        host.callActivityOnPause(map);
        host.callActivityOnStop(map);
        host.callActivityOnRestart(map);
        host.callActivityOnStart(map);
        host.callActivityOnResume(map);
        settle();
    }
}
