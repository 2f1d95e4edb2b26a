/*
 * Drives the job map and the screens it opens through Robolectric against a test server whose
 * store the tests read and change directly, checking what each user sees: pins per filter and
 * category, the job card's buttons by the viewer's role, notification flows, posting and deleting
 * jobs, and the daily promotion popup. Users and jobs are set up through the app's own sign-up and
 * post calls, and states such as assignment or offers are then written into the store inside
 * blocks synchronized on server.store(). Screen changes are followed by taking the next started
 * activity, with results fed back by hand through receiveResult. The Places shadow replaces the
 * platform Geocoder in tests that declare it, answering from a static list each such test clears
 * first.
 */
package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.job.PostJobActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PNotification;
import com.quavorio.picklejobsltd.model.PPostJob;
import com.quavorio.picklejobsltd.negotiations.UserNegotiationActivity;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.notifications.JobFeedActivity;
import com.quavorio.picklejobsltd.notifications.NotificationsDetailsActivity;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.Preferences;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestCase {

    /**
     * Bob posts a job, then Ann posts one, accepts Bob's and the server currency is switched; when
     * Bob resumes, his map must show Ann's job but not his own, a notify count of 1, the stored
     * currency and his location on the server.
     */
    @Test
    public void j8_mapShowsNearbyJobsCurrencyAndUnreadCount() {
        JobMapActivity mapB = signUp("Bob Jones", "07700900222", "bob@example.com");
        int own = postJob(mapB, "Paint a fence", 30f, false, false);
        // Taken while Bob is still signed in, so resume(b) can bring him back after the logout.
        Account b = account();
        UserService.logout();
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int near = postJob(mapA, "Fix a tap", 20f, true, false);
        acceptJob(mapA, own);
        // Changed under the store's lock, as every direct store change in these tests is.
        synchronized (server.store()) {
            server.store().currency = "usd";
        }

        // Clears the queue of started activities so the checks below see only what Bob's resumed
        // map starts.
        shadowOf(mapA).clearNextStartedActivities();
        JobMapActivity map = resume(b);

        // A user without a profile picture is sent to the profile screen (meant).
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started after the profile screen.
        assertNull(shadowOf(map).getNextStartedActivity());
        // Pins appear only once the jobs request has answered, so the test waits instead of
        // checking at once.
        waitFor(() -> pin(map, near) != null);
        assertNull(pin(map, own));
        assertEquals("1", ((Button) map.findViewById(R.id.btnNotify)).getText().toString());
        assertEquals("usd", Preferences.getStripeCurrency());
        // The position the map obtained is the one stored for Bob on the server.
        assertEquals(51.5074, server.store().user(b.username).latitude, 1e-6);
        assertEquals(-0.1278, server.store().user(b.username).longitude, 1e-6);
    }

    /**
     * Ann posts a job, Bob and Cat each make an offer and Ann accepts Bob's; Bob then goes from
     * the notify button through the feed and the details to one notification, and once the results
     * have travelled back the filter label must read available jobs.
     */
    @Test
    public void j8_comingBackFromAnAcceptanceNotificationKeepsTheFilter() {
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int jobId = postJob(mapA, "Fix a tap", 20f, true, false);
        Account a = account();
        UserService.logout();
        offer(signUp("Bob Jones", "07700900222", "bob@example.com"), jobId, "18.00", 1);
        Account b = account();
        UserService.logout();
        // Another worker's offer on the public job tells Bob about it.
        offer(signUp("Cat Brown", "07700900333", "cat@example.com"), jobId, "18.00", 1);
        JobMapActivity owner = resume(a);
        // The extra names Bob as the chosen worker for the accept request.
        Extra extra = extra(jobId);
        extra.setUserName(b.username);
        // Ann accepts through the same request class the app uses, posting to the
        // accept-negotiation endpoint with listener l.
        call(owner, l -> new VPAPIRequest(owner, null).execute(new APIData(PickleAPI.acceptNegotiation(jobId, b.username),
                null, EHttp.POST, l, ERequest.REQUEST_JOB_ACCEPT_NEGOTIATION, true, extra)));
        JobMapActivity map = resume(b);
        shadowOf(map).clearNextStartedActivities();

        map.findViewById(R.id.btnNotify).performClick();
        // Each intent is peeked before next takes its activity, because it is needed later to
        // route that screen's result back to its caller.
        Intent toFeed = shadowOf(map).peekNextStartedActivity();
        JobFeedActivity feed = next(map, JobFeedActivity.class);
        ListView jobs = feed.findViewById(R.id.listJobFeeds);
        waitFor(() -> jobs.getCount() == 1);
        jobs.performItemClick(null, 0, 0);
        Intent toDetails = shadowOf(feed).peekNextStartedActivity();
        NotificationsDetailsActivity details = next(feed, NotificationsDetailsActivity.class);
        ListView notifications = details.findViewById(R.id.listNotifications);
        // Bob holds two notifications here: one from Cat's offer and one from the acceptance.
        waitFor(() -> notifications.getCount() == 2);
        // Picks whichever of the two rows is not of type 11, so the test does not rely on the
        // list's order.
        int other = ((PNotification) notifications.getItemAtPosition(0)).getType() == 11 ? 0 : 1;
        notifications.performItemClick(null, other, other);
        waitFor(details::isFinishing);
        // Results go back in the order the screens close: details to feed, then feed to map.
        shadowOf(feed).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        shadowOf(map).receiveResult(toFeed, shadowOf(feed).getResultCode(), shadowOf(feed).getResultIntent());
        // Replays the lifecycle of returning to the map, so the label is checked after the map
        // comes to the front again.
        back(map);

        assertEquals(map.getString(R.string.home_available_jobs), ((Button) map.findViewById(R.id.btnFilter)).getText());
    }

    /**
     * The map is started the way the system restarts it, with location off: it must still build
     * its map view, open the location settings and send the location once settings return.
     */
    @Test
    public void j8_plainStartOfTheMapWorks() {
        // the first map is left for the one the system starts again
        new Instrumentation().callActivityOnPause(signUp("Ann Smith", "07700900111", "ann@example.com"));
        Account ann = account();
        // Location is off: the map sends the user to the settings and locates her once it is on.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // As the system starts it again, with no extras and no Stripe redirect data.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), JobMapActivity.class);
        // setup runs the activity from create through resume before settle.
        JobMapActivity map = Robolectric.buildActivity(JobMapActivity.class, plain).setup().get();
        settle();
        assertNotNull(mapView(map));
        Intent settings = started(map, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        setLocation(51.52, -0.13);
        // Cancelled is what the settings screen returns here; the location set just before is the
        // one the map should report.
        shadowOf(map).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The server's copy of Ann's latitude reaching 51.52 shows the map located her.
        waitFor(() -> Math.abs(server.store().user(ann.username).latitude - 51.52) < 1e-6);
    }

    /**
     * With location off the camera is never placed; pressing post job and then back must not stop
     * later requests from going out.
     */
    @Test
    public void j11_postJobBeforeTheMapIsPlacedThenBackLeavesRequestsGoing() {
        new Instrumentation().callActivityOnPause(signUp("Ann Smith", "07700900111", "ann@example.com"));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        JobMapActivity map = Robolectric.buildActivity(JobMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobMapActivity.class)).setup().get();
        settle();
        // A latitude of 0 shows the camera has not been moved to any location.
        assertEquals(0, camera(map).latitude, 0);
        map.findViewById(R.id.btnPostJob).performClick();
        map.onBackPressed();
        // A job id above zero shows the post request still went through.
        assertTrue(postJob(map, "Fix a tap", 20f, true, false) > 0);
    }

    /**
     * Ann posts two open jobs, the dog walk in its own category; Bob posts two, and the store then
     * assigns his fence to Ann and gives his lawn her offer, so each filter shows a different set
     * of pins.
     */
    @Test
    public void j9_filterShowsEachTypeAndCategory() {
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int tap = postJob(mapA, "Fix a tap", 20f, true, false);
        String due = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() + 86400000L));
        PPostJob walk = new PPostJob("2 High Street, London", false, false, 4, due, "Twice a day", false,
                51.5090, -0.1290, "Walk a dog", 15f, 0f, false);
        // The new job's id comes back as the response message.
        int dog = Integer.parseInt(call(mapA, l -> Request.getInstance().pPostJobRequest(mapA, walk, l)).getMessage());
        String ann = account().username;
        UserService.logout();
        JobMapActivity map = signUp("Bob Jones", "07700900222", "bob@example.com");
        int fence = postJob(map, "Paint a fence", 30f, false, false);
        int lawn = postJob(map, "Mow the lawn", 25f, true, false);
        // Assignment and offer are written straight to the store to reach these states without
        // going through the negotiation screens.
        synchronized (server.store()) {
            Store.Job assigned = server.store().job(fence);
            assigned.assignee = server.store().user(ann);
            assigned.status = Store.IN_PROGRESS;
            assigned.dateAssigned = Instant.now();
            Store.Offer offer = new Store.Offer();
            offer.user = server.store().user(ann);
            offer.price = 20f;
            // Both dates are set to the same instant.
            offer.dateAvailable = offer.dateCreated = Instant.now();
            // Offers are keyed by the offering user's name.
            server.store().job(lawn).offers.put(ann, offer);
        }

        filter(map, R.id.btnAvailable);
        // For Bob, available is Ann's two open jobs; his own are left out.
        assertEquals(ids(tap, dog), pins(map));
        filter(map, R.id.btnActive);
        // Active holds the fence, Bob's job now in progress with Ann.
        assertEquals(ids(fence), pins(map));
        assertEquals(map.getString(R.string.home_active_jobs), ((Button) map.findViewById(R.id.btnFilter)).getText());
        filter(map, R.id.btnPosted);
        // Posted holds both of Bob's jobs, assigned or not.
        assertEquals(ids(fence, lawn), pins(map));
        filter(map, R.id.btnNegotiation);
        // Only the lawn has an offer, so negotiation shows it alone.
        assertEquals(ids(lawn), pins(map));
        // Category rows are in EJobCategoryType order: row 4 is the dog walk's category.
        filter(map, R.id.btnAvailable, 4);
        // With category row 4 chosen, available narrows to the dog walk.
        assertEquals(ids(dog), pins(map));
    }

    /**
     * Ann posts an open job and a second one that the store assigns to Bob, and Bob posts his own;
     * each pin's card must show Bob's buttons for his role: negotiate and accept on the open job,
     * chat, call, a bottom button and the address on the one assigned to him, and candidates with
     * a bottom button on his own.
     */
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
            // account now names Bob, who signed in last.
            job.assignee = server.store().user(account().username);
            job.status = Store.IN_PROGRESS;
            job.dateAssigned = Instant.now();
        }
        filter(map, R.id.btnAvailable);
        // Camera target saved so that closing the card can be checked to restore it.
        LatLng before = camera(map);

        View card = card(map, open);
        assertEquals("Fix a tap", ((TextView) card.findViewById(R.id.lblJobTitle)).getText().toString());
        assertEquals(map.getString(R.string.description_negotiate), shown(card, R.id.btnBottomLeft));
        assertEquals(map.getString(R.string.description_accept_job), shown(card, R.id.btnBottomRight));
        assertNull(shown(card, R.id.btnBottom));
        assertNull(shown(card, R.id.lblAddress));
        // The map's controls are hidden while the card is open.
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
        // Line breaks in the address label are turned into spaces before comparing.
        assertEquals("2 High Street, London", shown(card, R.id.lblAddress).replace("\n", " ").trim());
        card.findViewById(R.id.btnClose).performClick();

        filter(map, R.id.btnPosted);
        card = card(map, own);
        // On his own job the left button is hidden and the right one lists candidates.
        assertNull(shown(card, R.id.btnBottomLeft));
        assertEquals(map.getString(R.string.employer_candidates), shown(card, R.id.btnBottomRight));
        assertNotNull(shown(card, R.id.btnBottom));
    }

    /**
     * With the Places shadow as geocoder, posting first shows the address at the map centre and
     * then moves to a typed one; the posted job must carry every chosen option and address, appear
     * alone under posted, and have its card open.
     */
    @Test
    @Config(shadows = MapTest.Places.class)
    public void j11_postJobAtATypedAddressShowsItUnderPosted() {
        // known is static and shared across tests, so it is emptied before this test's places are
        // added.
        Places.known.clear();
        Places.add("10 Downing Street", "London", 51.5034, -0.1276);
        Places.add("1 High Street", "London", 51.5150, -0.0720);
        JobMapActivity map = signUp("Ann Smith", "07700900111", "ann@example.com");
        shadowOf(map).clearNextStartedActivities();
        TextView address = map.findViewById(R.id.txtAddress);

        // The address at the map's centre, then one typed in the address editor.
        map.findViewById(R.id.btnPostJob).performClick();
        // Matches only because the map centre lies within 0.01 degrees of the first place; its two
        // address lines show joined by a comma without a space.
        waitFor(() -> address.getText().toString().equals("10 Downing Street,London"));
        map.findViewById(R.id.btnEdit).performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editor.findViewById(R.id.edtPassword)).setText("1 High Street");
        ((EditText) editor.findViewById(R.id.edtCity)).setText("London");
        ((EditText) editor.findViewById(R.id.edtPostCode)).setText("E1 1AA");
        editor.findViewById(R.id.imDone).performClick();
        // The camera reaching the second place shows the typed address was found: the query
        // contains "1 High Street", so getFromLocationName returns that place.
        waitFor(() -> Math.abs(camera(map).latitude - 51.5150) < 1e-6);
        map.findViewById(R.id.btnConfirmJobAddress).performClick();
        Intent request = shadowOf(map).peekNextStartedActivity();
        PostJobActivity post = next(map, PostJobActivity.class);

        ((EditText) post.findViewById(R.id.edt_jobtitle)).setText("Walk a dog");
        ((EditText) post.findViewById(R.id.edt_job_description)).setText("Twice a day");
        post.findViewById(R.id.btnPrice).performClick();
        pickPrice(20);
        post.findViewById(R.id.btnCategory).performClick();
        ListView categories = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_category);
        // Row 4, which the server later reports as category 4.
        categories.performItemClick(null, 4, 4);
        post.findViewById(R.id.sKeepPrivateNotifications).performClick();
        post.findViewById(R.id.sAllowPhoneCalls).performClick();
        post.findViewById(R.id.goodsLabel).performClick();
        post.findViewById(R.id.btnGoodsPrice).performClick();
        pickPrice(5);
        // Still disabled with everything else filled, until asap gives the job a time.
        assertFalse(post.findViewById(R.id.rel_post_job).isEnabled());
        post.findViewById(R.id.asapField).performClick();
        assertTrue(post.findViewById(R.id.rel_post_job).isEnabled());
        post.findViewById(R.id.rel_post_job).performClick();
        waitFor(post::isFinishing);
        // Routes the post screen's result back to the map, then idles the main looper so the map
        // acts on it before the checks.
        shadowOf(map).receiveResult(request, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Ann posted no other job in this test, so the first store job is the new one.
        Store.Job job = server.store().jobs().get(0);
        assertEquals("Walk a dog", job.title);
        assertEquals(4, job.category);
        assertTrue(job.asap);
        assertEquals(20f, job.price, 0.001f);
        assertEquals(5f, job.goods, 0.001f);
        // All three flags must end up set on the server.
        assertTrue(job.canNegotiate && job.negotiationPrivate && job.allowPhoneCalls);
        assertEquals("1 High Street,London", job.addressText);
        assertEquals(51.5150, job.latitude, 1e-6);
        assertEquals(-0.0720, job.longitude, 1e-6);
        assertEquals(map.getString(R.string.home_posted_jobs), ((Button) map.findViewById(R.id.btnFilter)).getText());
        assertEquals(ids(job.id), pins(map));
        // The card is the latest popup window the application has shown.
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Walk a dog", ((TextView) card.findViewById(R.id.lblJobTitle)).getText().toString());
    }

    /**
     * With no known places, the centre shows the not-found text, the editor refuses an address
     * without a postcode, a full but unknown address still shows not-found, and a job can still be
     * posted afterwards.
     */
    @Test
    @Config(shadows = MapTest.Places.class)
    public void j11_anAddressTheGeocoderCannotPlaceShowsItsMessage() {
        // With the list empty both lookups return an empty list, so every address is unknown.
        Places.known.clear();
        JobMapActivity map = signUp("Ann Smith", "07700900111", "ann@example.com");
        TextView address = map.findViewById(R.id.txtAddress);
        String notFound = map.getString(R.string.address_not_found);

        map.findViewById(R.id.btnPostJob).performClick();
        waitFor(() -> address.getText().toString().equals(notFound));
        map.findViewById(R.id.btnEdit).performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editor.findViewById(R.id.edtPassword)).setText("5 Nowhere Lane");
        ((EditText) editor.findViewById(R.id.edtCity)).setText("Atlantis");
        editor.findViewById(R.id.imDone).performClick();
        // Line one, city and postcode are required.
        assertEquals(map.getString(R.string.address_mandatory_required), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edtPostCode)).setText("AT1 1AA");
        editor.findViewById(R.id.imDone).performClick();
        // The shadow matches none of the typed address, so the label stays at not-found.
        waitFor(() -> address.getText().toString().equals(notFound));
        // Requests still go out after it.
        assertTrue(postJob(map, "Fix a tap", 20f, true, false) > 0);
    }

    /**
     * The post screen is started directly with a location and address; its button needs title,
     * description, category, a price of at least 5 and a time, and a picked time must be more than
     * an hour ahead.
     */
    @Test
    public void j11_postStaysNotReadyUntilFilledAndRefusesADateUnderAnHourAhead() {
        JobMapActivity map = signUp("Ann Smith", "07700900111", "ann@example.com");
        Intent intent = new Intent(map, PostJobActivity.class).putExtra(map.getString(R.string.key_latitude), 51.5)
                .putExtra(map.getString(R.string.key_longitude), -0.12).putExtra(map.getString(R.string.key_address), "1 High St");
        PostJobActivity post = Robolectric.buildActivity(PostJobActivity.class, intent).setup().get();
        View postButton = post.findViewById(R.id.rel_post_job);
        ((EditText) post.findViewById(R.id.edt_jobtitle)).setText("Walk a dog");
        ((EditText) post.findViewById(R.id.edt_job_description)).setText("Twice a day");
        post.findViewById(R.id.btnCategory).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_category)).performItemClick(null, 0, 0);
        // asap is on but no price is set yet, so the button stays off.
        post.findViewById(R.id.asapField).performClick();
        assertFalse(postButton.isEnabled());
        post.findViewById(R.id.btnPrice).performClick();
        // A price of 4 still leaves it off; 5, picked next, turns it on.
        pickPrice(4);
        assertFalse(postButton.isEnabled());
        post.findViewById(R.id.btnPrice).performClick();
        pickPrice(5);
        assertTrue(postButton.isEnabled());
        // A second click turns asap off, leaving no time, so the button goes off again.
        post.findViewById(R.id.asapField).performClick();
        assertFalse(postButton.isEnabled());

        // The picker starts an hour ahead, which is not more than an hour by the time Done is pressed.
        post.findViewById(R.id.btnCompletionTime).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals(post.getString(R.string.invalid_job_date2), ShadowToast.getTextOfLatestToast());
        // Also pins the English wording of that message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("one hour"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A day in the past gives a different message and keeps the button off.
        setDateTime(picker, yesterday);
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals(post.getString(R.string.invalid_job_date), ShadowToast.getTextOfLatestToast());
        assertFalse(postButton.isEnabled());
        Calendar later = Calendar.getInstance();
        // Two hours ahead passes: the picker closes and the button is enabled.
        later.add(Calendar.HOUR_OF_DAY, 2);
        setDateTime(picker, later);
        picker.findViewById(R.id.btnDone).performClick();
        assertFalse(picker.isShowing());
        assertTrue(postButton.isEnabled());

        ((EditText) post.findViewById(R.id.edt_jobtitle)).setText("");
        // Clearing the title turns the button off again.
        assertFalse(postButton.isEnabled());
    }

    /**
     * Ann deletes one of her two unassigned jobs from its card: the negative button keeps it; the
     * positive one removes it from the server and the map, closes the card and brings the controls
     * back.
     */
    @Test
    public void j12_deleteOwnUnassignedJob() {
        JobMapActivity map = signUp("Ann Smith", "07700900111", "ann@example.com");
        int kept = postJob(map, "Paint a fence", 30f, false, false);
        int gone = postJob(map, "Fix a tap", 20f, true, false);
        filter(map, R.id.btnPosted);

        card(map, gone).findViewById(R.id.btnBottom).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // The negative answer leaves the job on the server.
        assertNotNull(server.store().job(gone));
        // The card is opened again before confirming.
        View card = card(map, gone);
        card.findViewById(R.id.btnBottom).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(server.store().job(gone));
        assertEquals(ids(kept), pins(map));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNotNull(shown(map.getWindow().getDecorView(), R.id.lin_controls));
    }

    /**
     * Bob opens the offer screen from an open job's left button and then the job page from its
     * title row; the page shows title, description and the owner's name but no address.
     */
    @Test
    public void j13_jobInfoFromTheOfferScreensTitleRow() {
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int jobId = postJob(mapA, "Fix a tap", 20f, true, false);
        UserService.logout();
        JobMapActivity map = signUp("Bob Jones", "07700900222", "bob@example.com");
        linkStripe(map);
        shadowOf(map).clearNextStartedActivities();
        filter(map, R.id.btnAvailable);

        card(map, jobId).findViewById(R.id.btnBottomLeft).performClick();
        UserNegotiationActivity offers = next(map, UserNegotiationActivity.class);
        offers.findViewById(R.id.relJobInfo).performClick();
        JobInfoActivity info = next(offers, JobInfoActivity.class);

        assertEquals("Fix a tap", ((TextView) info.findViewById(R.id.lblJobTitle)).getText().toString());
        // Jobs posted with postJob carry their title followed by " description" as description.
        assertEquals("Fix a tap description", ((TextView) info.findViewById(R.id.lblDescription)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.lblName)).getText().toString().contains("Ann"));
        // The address row is not shown for this open job.
        assertNull(shown(info.getWindow().getDecorView(), R.id.lblAddress));
    }

    /**
     * Bob gets a 10 tracking radius around central London, so Ann's new job reaches him as a
     * notification; following it through feed and details opens the job page, and the page's next
     * screen is the map with that job's card.
     */
    @Test
    public void j13_jobInfoFromATrackingNotificationOpensTheJobOnTheMap() {
        signUp("Bob Jones", "07700900222", "bob@example.com");
        Account b = account();
        // Written straight to the store under its lock, before Ann posts.
        synchronized (server.store()) {
            Store.User bob = server.store().user(b.username);
            bob.trackingRadius = 10;
            bob.latitude = 51.5074;
            bob.longitude = -0.1278;
        }
        UserService.logout();
        JobMapActivity mapA = signUp("Ann Smith", "07700900111", "ann@example.com");
        int jobId = postJob(mapA, "Fix a tap", 20f, true, false);
        JobMapActivity map = resume(b);
        shadowOf(map).clearNextStartedActivities();

        map.findViewById(R.id.btnNotify).performClick();
        JobFeedActivity feed = next(map, JobFeedActivity.class);
        ListView jobs = feed.findViewById(R.id.listJobFeeds);
        waitFor(() -> jobs.getCount() == 1);
        jobs.performItemClick(null, 0, 0);
        NotificationsDetailsActivity details = next(feed, NotificationsDetailsActivity.class);
        ListView notifications = details.findViewById(R.id.listNotifications);
        waitFor(() -> notifications.getCount() == 1);
        notifications.performItemClick(null, 0, 0);
        // The start happens some time after the click, so the test waits for it.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        JobInfoActivity info = next(details, JobInfoActivity.class);

        assertEquals("Fix a tap", ((TextView) info.findViewById(R.id.lblJobTitle)).getText().toString());
        JobMapActivity jobMap = next(info, JobMapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Fix a tap", ((TextView) card.findViewById(R.id.lblJobTitle)).getText().toString());
        assertEquals(51.5080, server.store().job(jobId).latitude, 1e-9);
    }

    /**
     * Job pages opened as notifications would open them: for an id one past Ann's job, which the
     * device does not hold, the title is empty; for Ann's own job with a payment notification, the
     * name row says she posted it.
     */
    @Test
    public void j13_jobInfoOfAJobTheDeviceDoesNotHoldOrFromAnotherKindOfNotification() {
        JobMapActivity map = signUp("Ann Smith", "07700900111", "ann@example.com");
        int jobId = postJob(map, "Fix a tap", 20f, true, false);
        assertEquals("", text(jobInfo(jobId + 1, ENotificationType.NOTIFICATION_JOB_CANCELLED), R.id.lblJobTitle));
        assertEquals("You posted this job", text(jobInfo(jobId, ENotificationType.NOTIFICATION_JOB_PAYMENT), R.id.lblName));
    }

    /**
     * The fixer-for-the-day popup shows on the first map of each new day while the promotion is
     * active; sharing records an entry with the user and the share target, and ignoring only
     * closes it.
     */
    @Test
    public void j14_fixerForTheDayShowsOnceADayShareEntersIgnoreCloses() throws Exception {
        signUp("Ann Smith", "07700900111", "ann@example.com");
        Account ann = account();
        synchronized (server.store()) {
            // With a profile picture, no profile screen covers the map.
            server.store().user(ann.username).profileImageUrl = "http://localhost:8089/image/" + ann.username + "/1.png";
        }
        newDay();
        resume(ann);
        settle();
        // Exactly one popup on the first map of the day.
        assertEquals(1, fixerPopups().size());
        fixerPopups().get(0).findViewById(R.id.imShare).performClick();
        // Clicks the first item of the share dialog; the entry checked below records its target.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals(0, fixerPopups().size());
        // Each entry is an array: index 1 holds the user name and index 2 the share target.
        assertEquals(ann.username, server.store().promotionEntries().get(0)[1]);
        assertTrue(server.store().promotionEntries().get(0)[2].contains("facebook"));

        // Later the same day: no popup.
        resume(ann);
        settle();
        assertEquals(0, fixerPopups().size());
        // The next day: the popup again; Ignore closes it.
        newDay();
        resume(ann);
        settle();
        assertEquals(1, fixerPopups().size());
        fixerPopups().get(0).findViewById(R.id.btnIngoreFixerForTheDay).performClick();
        assertEquals(0, fixerPopups().size());
        // Ignoring adds no entry: the count stays at the one from sharing.
        assertEquals(1, server.store().promotionEntries().size());
        // No popup while the promotion is not active.
        synchronized (server.store()) {
            server.store().promotionActive = false;
        }
        // A new day, but with the promotion off no popup appears.
        newDay();
        resume(ann);
        settle();
        assertEquals(0, fixerPopups().size());
    }

    // helpers

    private static Set<String> ids(int... jobIds) {
        // Pins carry job ids as String tags, so the expected ids are turned into strings to
        // compare as sets.
        Set<String> ids = new HashSet<String>();
        for (int id : jobIds) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    /** The job ids of the pins on the map. */
    private static Set<String> pins(JobMapActivity map) {
        Set<String> pins = new HashSet<String>();
        // Two levels down from the map view is the layer holding the pins.
        ViewGroup mapView = (ViewGroup) ((ViewGroup) ((ViewGroup) mapView(map)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Only children tagged with a String count as pins; all others are skipped.
            if (mapView.getChildAt(i).getTag() instanceof String) {
                pins.add((String) mapView.getChildAt(i).getTag());
            }
        }
        return pins;
    }

    /** The text of a view the user sees (or "" for a plain view), null when it is not shown. */
    private static String shown(View parent, int id) {
        View view = parent.findViewById(id);
        // The id must exist under parent, or findViewById returns null and this line throws.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The job's page as a notification of this kind opens it. */
    private static JobInfoActivity jobInfo(int jobId, ENotificationType type) {
        // Only the job id and notification type are passed as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobInfoActivity.class)
                .putExtra(Key.JOB_ID, jobId).putExtra(Key.NOTIFICATION_TYPE, type);
        return Robolectric.buildActivity(JobInfoActivity.class, intent).setup().get();
    }

    private static LatLng camera(JobMapActivity map) {
        // The camera target of the map held by the map fragment.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                .getCameraPosition().target;
    }

    /** Sets the open date picker's day and time (Done not pressed). */
    private static void setDateTime(AlertDialog picker, Calendar date) {
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.timePicker);
        // Sets hour and minute separately, from the 24-hour field of the calendar.
        time.setHour(date.get(Calendar.HOUR_OF_DAY));
        time.setMinute(date.get(Calendar.MINUTE));
    }

    /** The fixer-for-the-day popups on screen. */
    private static List<View> fixerPopups() {
        List<View> popups = new ArrayList<View>();
        // Each popup is its own window root holding the ignore button; windows not shown are
        // skipped so closed popups are not counted.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown() && window.findViewById(R.id.btnIngoreFixerForTheDay) != null) {
                popups.add(window);
            }
        }
        return popups;
    }

    /** The user comes back to the map from a screen it opened. */
    private void back(JobMapActivity map) {
        // Pause, stop, restart, start and resume, in the order Android uses when a stopped
        // activity comes back.
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        host.callActivityOnPause(map);
        host.callActivityOnStop(map);
        host.callActivityOnRestart(map);
        host.callActivityOnStart(map);
        host.callActivityOnResume(map);
        settle();
    }

    /** Test code only: the device's geocoder, answering from the places a test lists. */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> known = new ArrayList<Address>();

        static void add(String line, String city, double latitude, double longitude) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, line);
            address.setAddressLine(1, city);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            known.add(address);
        }

        /** The places within about a kilometre. */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            for (Address address : known) {
                // Within 0.01 degrees of both latitude and longitude; for example, 51.5034 matches
                // a point at 51.51 (0.0066 apart) but not at 51.52 (0.0166 apart).
                if (Math.abs(address.getLatitude() - latitude) < 0.01 && Math.abs(address.getLongitude() - longitude) < 0.01) {
                    found.add(address);
                }
            }
            // Cut to maxResults; with nothing found this is an empty list.
            return found.subList(0, Math.min(maxResults, found.size()));
        }

        /** The places whose street line the query names. */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            for (Address address : known) {
                // Matches when the query contains the street line, so a query such as "1 High
                // Street London" finds "1 High Street".
                if (name.contains(address.getAddressLine(0))) {
                    found.add(address);
                }
            }
            return found.subList(0, Math.min(maxResults, found.size()));
        }
    }
}
