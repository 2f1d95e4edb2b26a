package com.quavorio.picklejobsltd;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PPostJob;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.Preferences;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

    @Test
    public void j9_filterShowsEachTypeAndCategory() {
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int tap = postJob(mapA, "Fix a tap", 20f, true, false);
        String due = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() + 86400000L));
        PPostJob walk = new PPostJob("2 High Street, London", false, false, 4, due, "Twice a day", false,
                51.5090, -0.1290, "Walk a dog", 15f, 0f, false);
        int dog = Integer.parseInt(call(mapA, l -> Request.getInstance().pPostJobRequest(mapA, walk, l)).getMessage());
        String ann = account().username;
        UserService.logout();
        JobMapActivity map = signUp("Bob Jones", "07700900222", "bob@example.com");
        int fence = postJob(map, "Paint a fence", 30f, false, false);
        int lawn = postJob(map, "Mow the lawn", 25f, true, false);
        synchronized (server.store()) {
            Store.Job assigned = server.store().job(fence);
            assigned.assignee = server.store().user(ann);
            assigned.status = Store.IN_PROGRESS;
            assigned.dateAssigned = Instant.now();
            Store.Offer offer = new Store.Offer();
            offer.user = server.store().user(ann);
            offer.price = 20f;
            offer.dateAvailable = offer.dateCreated = Instant.now();
            server.store().job(lawn).offers.put(ann, offer);
        }

        filter(map, R.id.btnAvailable);
        assertEquals(ids(tap, dog), pins(map));
        filter(map, R.id.btnActive);
        assertEquals(ids(fence), pins(map));
        assertEquals(map.getString(R.string.home_active_jobs), ((Button) map.findViewById(R.id.btnFilter)).getText());
        filter(map, R.id.btnPosted);
        assertEquals(ids(fence, lawn), pins(map));
        filter(map, R.id.btnNegotiation);
        assertEquals(ids(lawn), pins(map));
        // Category rows are in EJobCategoryType order: row 4 is the dog walk's category.
        filter(map, R.id.btnAvailable, 4);
        assertEquals(ids(dog), pins(map));
    }

    @Test
    public void j10_pinOpensTheCardForTheViewersRoleAndClosingRestoresTheMap() {
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int open = postJob(mapA, "Fix a tap", 20f, true, false);
        String due = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() + 86400000L));
        PPostJob windows = new PPostJob("2 High Street, London", true, false, 1, due, "Both sides", false,
                51.5090, -0.1290, "Clean windows", 15f, 0f, false);
        int assigned = Integer.parseInt(call(mapA, l -> Request.getInstance().pPostJobRequest(mapA, windows, l)).getMessage());
        UserService.logout();
        JobMapActivity map = signUp("Bob Jones", "07700900222", "bob@example.com");
        int own = postJob(map, "Paint a fence", 30f, false, false);
        synchronized (server.store()) {
            Store.Job job = server.store().job(assigned);
            job.assignee = server.store().user(account().username);
            job.status = Store.IN_PROGRESS;
            job.dateAssigned = Instant.now();
        }
        filter(map, R.id.btnAvailable);
        LatLng before = camera(map);

        View card = card(map, open);
        assertEquals("Fix a tap", ((TextView) card.findViewById(R.id.lblJobTitle)).getText().toString());
        assertEquals(map.getString(R.string.description_negotiate), shown(card, R.id.btnBottomLeft));
        assertEquals(map.getString(R.string.description_accept_job), shown(card, R.id.btnBottomRight));
        assertNull(shown(card, R.id.btnBottom));
        assertNull(shown(card, R.id.lblAddress));
        assertNull(shown(map.getWindow().getDecorView(), R.id.lin_controls));
        card.findViewById(R.id.btnClose).performClick();
        settle();
        assertEquals(before.latitude, camera(map).latitude, 1e-9);
        assertEquals(before.longitude, camera(map).longitude, 1e-9);
        assertNotNull(shown(map.getWindow().getDecorView(), R.id.lin_controls));

        filter(map, R.id.btnActive);
        card = card(map, assigned);
        assertEquals(map.getString(R.string.description_chat), shown(card, R.id.btnBottomLeft));
        assertEquals(map.getString(R.string.description_call), shown(card, R.id.btnBottomRight));
        assertNotNull(shown(card, R.id.btnBottom));
        assertEquals("2 High Street, London", shown(card, R.id.lblAddress).replace("\n", " ").trim());
        card.findViewById(R.id.btnClose).performClick();

        filter(map, R.id.btnPosted);
        card = card(map, own);
        assertNull(shown(card, R.id.btnBottomLeft));
        assertEquals(map.getString(R.string.employer_candidates), shown(card, R.id.btnBottomRight));
        assertNotNull(shown(card, R.id.btnBottom));
    }

    // helpers

    private static View mapView(JobMapActivity map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static View pin(JobMapActivity map, int jobId) {
        return mapView(map).findViewWithTag(String.valueOf(jobId));
    }

    private static Set<String> ids(int... jobIds) {
        Set<String> ids = new HashSet<String>();
        for (int id : jobIds) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    /** The job ids of the pins on the map. */
    private static Set<String> pins(JobMapActivity map) {
        Set<String> pins = new HashSet<String>();
        ViewGroup mapView = (ViewGroup) ((ViewGroup) ((ViewGroup) mapView(map)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() instanceof String) {
                pins.add((String) mapView.getChildAt(i).getTag());
            }
        }
        return pins;
    }

    /** Picks a job type and ticks category rows in the filter popup, then closes it. */
    private void filter(JobMapActivity map, int type, int... categoryRows) {
        map.findViewById(R.id.btnFilter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(type).performClick();
        ListView categories = popup.findViewById(R.id.lJobTypes);
        for (int row : categoryRows) {
            categories.getChildAt(row).findViewById(R.id.checkSkill).performClick();
        }
        popup.findViewById(R.id.btnClose).performClick();
        settle();
    }

    /** Taps the job's pin and returns its card. */
    private View card(JobMapActivity map, int jobId) {
        pin(map, jobId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The text of a view the user sees (or "" for a plain view), null when it is not shown. */
    private static String shown(View parent, int id) {
        View view = parent.findViewById(id);
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static LatLng camera(JobMapActivity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                .getCameraPosition().target;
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
