/*
 * Robolectric tests that drive the job feed, the per-job notification lists and push notifications
 * against the test backend held in the inherited `server`. Each test builds its scene the same
 * way: it signs users up one after another, posts jobs, accepts and offers as them, then resumes
 * another account's map and checks what that user sees. Screens are reached through a chain of
 * helpers: `openFeed` clicks the map's badge, `openRow` opens one job's notifications, and `tap`
 * clicks a notification and settles. `bobOffersOnAnnsTwoJobs` fills the fields `ann` and `lawn`,
 * so it must run before a test reads them.
 */
package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.chat.ChatActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EFilterType;
import com.quavorio.picklejobsltd.enumeration.ENotificationType;
import com.quavorio.picklejobsltd.enumeration.EPushType;
import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.negotiations.CandidatesActivity;
import com.quavorio.picklejobsltd.negotiations.EmployerNegotiationActivity;
import com.quavorio.picklejobsltd.negotiations.UserNegotiationActivity;
import com.quavorio.picklejobsltd.notifications.JobFeedActivity;
import com.quavorio.picklejobsltd.notifications.NotificationsDetailsActivity;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.wallet.MyWalletActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Several tests use `ann`, `bob` and `cat` as local variables, which hide the field of the same
 * name; only the tests that call `bobOffersOnAnnsTwoJobs` read the fields.
 */
public class NotificationsTest extends AppTestCase {

    /** Ann, and her second job, after bobOffersOnAnnsTwoJobs. */
    private Account ann;
    /**
     * Job id of the mowing job. It stays 0 until `bobOffersOnAnnsTwoJobs` sets it.
     */
    private int lawn;

    @Test
    public void j24_feedShowsOneRowPerJobNewestFirstAndSwipeDeletesIt() {
        // By now Bob has offered on both jobs, and accepting the lawn adds a second notification
        // to it. That gives fence 1 and lawn 2, and the badge shows their sum, 3.
        JobMapActivity map = bobOffersOnAnnsTwoJobs();
        acceptJob(map, lawn);

        map = resume(ann);
        assertEquals("3", ((Button) map.findViewById(R.id.btnNotify)).getText().toString());
        JobFeedActivity feed = openFeed(map);
        ListView rows = feed.findViewById(R.id.listJobFeeds);
        // The rows arrive after the feed's asynchronous load, so the test waits for them. The lawn
        // comes first because it had the latest activity.
        waitFor(() -> rows.getChildCount() == 2);
        assertRow(rows.getChildAt(0), "Mow lawn", "2");
        assertRow(rows.getChildAt(1), "Paint fence", "1");

        // The trash button on a row can only be reached after swiping that row open. Index 1 is
        // the fence.
        swipeOpen(rows, 1);
        rows.getChildAt(1).findViewById(R.id.trash).performClick();
        // `getCount` reads the adapter rather than the laid-out children, so this waits until the
        // deletion has really removed the row from the list's data.
        waitFor(() -> rows.getCount() == 1);
        assertRow(rows.getChildAt(0), "Mow lawn", "2");

        // the backend no longer lists it: a fresh start of Ann's device shows only the lawn
        map = resume(ann);
        // The badge drops from 3 to 2 because the fence's single notification went with its row.
        assertEquals("2", ((Button) map.findViewById(R.id.btnNotify)).getText().toString());
        ListView again = openFeed(map).findViewById(R.id.listJobFeeds);
        waitFor(() -> again.getChildCount() == 1);
        assertRow(again.getChildAt(0), "Mow lawn", "2");
    }

    @Test
    public void j24_aRowStaysUntilTheBackendDeletesItAndTapsWaitWhileOneIsOpen() {
        bobOffersOnAnnsTwoJobs();

        JobFeedActivity feed = openFeed(resume(ann));
        ListView rows = feed.findViewById(R.id.listJobFeeds);
        waitFor(() -> rows.getChildCount() == 2);
        swipeOpen(rows, 0);
        // A tap on another row is made while row 0 is still swiped open. The assertion accepts
        // either no started activity or one that is not the details screen.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        Intent started = shadowOf(feed).peekNextStartedActivity();
        assertTrue(started == null || !NotificationsDetailsActivity.class.getName().equals(started.getComponent().getClassName()));

        // With the backend stopped, the delete request fails. The row must then stay and a
        // connectivity toast must appear.
        server.stop();
        rows.getChildAt(0).findViewById(R.id.trash).performClick();
        waitFor(() -> feed.getString(R.string.error_bad_connectivity).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows.getCount());
    }

    @Test
    public void j25_tappingANotificationMarksItReadAndOpensWhatItConcerns() {
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        Account ann = account();
        // The trailing arguments `true, false` are passed the same way in every `postJob` call in
        // this class.
        int fence = postJob(map, "Paint fence", 30f, true, false);
        UserService.logout();
        map = signUp("Bob Fixer", "07700900002", "bob@example.com");
        acceptJob(map, fence);
        offer(map, fence, "25.00", 3);

        map = resume(ann);
        NotificationsDetailsActivity details = openNotifications(map);
        ListView rows = details.findViewById(R.id.listNotifications);
        assertEquals("Paint fence", ((TextView) details.findViewById(R.id.lblJobTitle)).getText().toString());
        // Newest first: Bob accepted and then offered, so the offer sits at row 0 and the
        // acceptance at row 1.
        assertEquals("Bob made an offer", text(rows, 0));
        assertEquals("Bob is willing to do the job", text(rows, 1));

        tap(rows, 1);
        CandidatesActivity candidates = next(details, CandidatesActivity.class);
        ListView people = candidates.findViewById(R.id.listCandidates);
        waitFor(() -> people.getChildCount() == 1);
        assertEquals("Bob", ((TextView) people.getChildAt(0).findViewById(R.id.lblUserName)).getText().toString());
        // A read notification has its type label shown in `pFontGray`. The test waits because the
        // recolouring follows the mark-as-read round trip.
        waitFor(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.lblNotificationType)).getCurrentTextColor()
                == details.getResources().getColor(R.color.pFontGray));
        tap(rows, 0);
        next(details, EmployerNegotiationActivity.class);

        // read on the backend too: a fresh start of Ann's device counts nothing unread
        map = resume(ann);
        // Both notifications were tapped, so nothing is left unread and the badge reads "0".
        assertEquals("0", ((Button) map.findViewById(R.id.btnNotify)).getText().toString());
    }

    @Test
    public void j25_notificationsRouteByTheirTypeAndTheJobsState() {
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        Account ann = account();
        int fence = postJob(map, "Paint fence", 30f, true, false);
        UserService.logout();
        map = signUp("Cat Other", "07700900003", "cat@example.com");
        Account cat = account();
        // Cat offers without accepting first. Bob then accepts and offers, so Cat's newest
        // notification is Bob's second offer.
        offer(map, fence, "25.00", 3);
        UserService.logout();
        map = signUp("Bob Fixer", "07700900002", "bob@example.com");
        Account bob = account();
        acceptJob(map, fence);
        offer(map, fence, "28.00", 3);

        // Cat: another offer on a job still open opens her own offers
        NotificationsDetailsActivity details = openNotifications(resume(cat));
        ListView rows = details.findViewById(R.id.listNotifications);
        assertEquals("Bob made another offer", text(rows, 0));
        tap(rows, 0);
        opens(details, UserNegotiationActivity.class);

        // Ann chooses Bob and writes to him
        JobMapActivity annsMap = resume(ann);
        chooseCandidate(annsMap, fence, bob.username);
        // The message is sent through `call`, which hands the request its listener `l`.
        // `extra(fence)` supplies the request's extra data for this job.
        call(annsMap, l -> Request.getInstance().pSendChatRequest(fence, "When can you come?", annsMap, l, extra(fence)));

        // Cat: the job went to someone else, its page says why
        details = openNotifications(resume(cat));
        ListView catsRows = details.findViewById(R.id.listNotifications);
        assertEquals("This job was given to someone else", text(catsRows, 0));
        tap(catsRows, 0);
        Intent info = shadowOf(details).getNextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(fence, info.getIntExtra(Key.JOB_ID, 0));
        // The info screen gets both the job id and the notification type, so that it can explain
        // why the job is closed to Cat.
        assertEquals(ENotificationType.NOTIFICATION_JOB_ASSIGNED_TO_ANOTHERUSER, info.getSerializableExtra(Key.NOTIFICATION_TYPE));

        // Bob: the message opens the chat; being chosen goes back to the map, to the job among his active ones
        JobMapActivity bobsMap = resume(bob);
        JobFeedActivity feed = openFeed(bobsMap);
        // Bob's feed row 0 is the fence. His newest notification is Ann's message, and the one
        // below it is his being chosen.
        details = openRow(feed, 0);
        ListView bobsRows = details.findViewById(R.id.listNotifications);
        assertEquals("Ann sent you a message", text(bobsRows, 0));
        tap(bobsRows, 0);
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(fence, chat.getIntExtra(Key.JOB_ID, 0));
        tap(bobsRows, 1);
        // Tapping "being chosen" starts no screen. The details screen finishes with a result
        // asking for the `ACTIVE_JOBS` filter instead.
        assertTrue(details.isFinishing());
        Intent back = shadowOf(details).getResultIntent();
        assertEquals(EFilterType.ACTIVE_JOBS, back.getSerializableExtra(Key.FILTER_TYPE));
        // Robolectric does not pass results between activities by itself. The test hands the
        // details' result to the feed, and then the feed's own result to the map, copying the
        // chain the app relies on.
        shadowOf(feed).receiveResult(details.getIntent(), Activity.RESULT_OK, back);
        assertTrue(feed.isFinishing());
        shadowOf(bobsMap).receiveResult(feed.getIntent(), Activity.RESULT_OK, shadowOf(feed).getResultIntent());
        settle();
        // The fence's pin on Bob's map proves the map applied the active-jobs filter it received.
        assertNotNull(pin(bobsMap, fence));

        // after Ann has paid and rated him: the payment opens his wallet, the rating his ratings
        JobMapActivity annAgain = resume(ann);
        payJob(annAgain, fence);
        // Payment comes before the rating, so the rating is row 0 and the payment row 1 in Bob's
        // list.
        rate(annAgain, fence, 5);
        details = openNotifications(resume(bob));
        ListView last = details.findViewById(R.id.listNotifications);
        assertEquals("Ann rated you", text(last, 0));
        tap(last, 0);
        // The rating screen must receive the rated user's name under the key read from the
        // `key_userid` string resource.
        assertEquals(bob.username, opens(details, ProfileRatingActivity.class).getIntent()
                .getStringExtra(details.getString(R.string.key_userid)));
        tap(last, 1);
        assertEquals(fence, opens(details, MyWalletActivity.class).getIntent().getIntExtra(Key.JOB_ID, 0));
    }

    @Test
    public void j25_jobInfoFromACancellationNamesTheFixer() {
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        Account ann = account();
        int fence = postJob(map, "Paint fence", 30f, true, false);
        // The second job lets both sides of a cancellation be checked: Ann cancels the fence, and
        // Bob cancels the lawn.
        int lawn = postJob(map, "Mow lawn", 20f, true, false);
        UserService.logout();
        map = signUp("Bob Fixer", "07700900002", "bob@example.com");
        Account bob = account();
        acceptJob(map, fence);
        offer(map, fence, "25.00", 3);
        acceptJob(map, lawn);
        JobMapActivity annsMap = resume(ann);
        chooseCandidate(annsMap, fence, bob.username);
        chooseCandidate(annsMap, lawn, bob.username);
        // within the free minutes Ann calls off the fence and Bob the lawn
        call(annsMap, l -> Request.getInstance().pCheckDeleteJobRequest(fence, annsMap, l));
        JobMapActivity bobsMap = resume(bob);
        call(bobsMap, l -> Request.getInstance().pCheckDeleteJobRequest(lawn, bobsMap, l));

        JobFeedActivity feed = openFeed(resume(ann));
        NotificationsDetailsActivity details = openRow(feed, 0);
        // Feed row 0 is the lawn, since Bob's cancellation is the latest activity there. Its top
        // notification opens the job's info, which names Bob as the one who cancelled.
        tap(details.findViewById(R.id.listNotifications), 0);
        assertEquals("Bob cancelled your job", text(opens(details, JobInfoActivity.class), R.id.lblName));
        // her own cancellation, from Bob's offer
        NotificationsDetailsActivity offers = openRow(feed, 1);
        assertEquals("Bob made an offer", text(offers.findViewById(R.id.listNotifications), 0));
        tap(offers.findViewById(R.id.listNotifications), 0);
        assertEquals("You cancelled the job for Bob", text(opens(offers, JobInfoActivity.class), R.id.lblName));
    }

    @Test
    public void j26_aPushRefreshesTheMapsCountAndOpensTheJobRoutedByItsType() {
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        Account ann = account();
        int fence = postJob(map, "Paint fence", 30f, true, false);
        UserService.logout();
        map = signUp("Bob Fixer", "07700900002", "bob@example.com");
        Account bob = account();
        acceptJob(map, fence);

        map = resume(ann);
        Button count = map.findViewById(R.id.btnNotify);
        // The badge shows one unread notification: Bob accepting the fence.
        assertEquals("1", count.getText().toString());
        JobMapActivity annsMap = map;
        // The offer runs against Ann's map, but it is sent with Bob's credentials, as if his
        // device acted meanwhile.
        as(bob, () -> offer(annsMap, fence, "25.00", 3));
        PushManager pushes = UAirship.shared().getPushManager();
        Bundle offerPush = push(EPushType.JobNegotiation, fence);
        // `deliverPush` returns the shown notification's id, which `openNotification` needs later.
        // The badge must rise to 2 without the map being resumed.
        int shown = pushes.deliverPush(offerPush);
        waitFor(() -> "2".equals(count.getText().toString()));

        pushes.openNotification(offerPush, shown);
        settle();
        // Opening the push makes the application start an intent. That intent names the push kind
        // under `PUSH_INTENT`, and the test builds the details screen from it by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("JobNegotiation", opened.getStringExtra(Key.PUSH_INTENT));
        ActivityController<NotificationsDetailsActivity> controller =
                Robolectric.buildActivity(NotificationsDetailsActivity.class, opened).setup();
        NotificationsDetailsActivity details = controller.get();
        // Ann owns the open job, so a negotiation push sends her to the employer's side of the
        // negotiation.
        opens(details, EmployerNegotiationActivity.class);

        // back on the notifications, the user opens the earlier push about Bob taking the job
        Bundle candidatePush = push(EPushType.JobCandidate, fence);
        pushes.openNotification(candidatePush, pushes.deliverPush(candidatePush));
        settle();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The flag `FLAG_ACTIVITY_SINGLE_TOP` lets the running details screen take the new push
        // through `newIntent` rather than being created again.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(again);
        opens(details, CandidatesActivity.class);

        // a tracking push for a new job that the device does not hold yet: it is fetched first
        int[] tap = new int[1];
        as(bob, () -> tap[0] = postJob(annsMap, "Fix a tap", 20f, true, false));
        // Deleting the local copy of the job makes the tracking push take the path that fetches
        // the job from the backend before opening it.
        DBAdapter.getInstance().getJob().deleteJob(DBAdapter.getInstance().getJob().getJobInfo(tap[0]));
        Bundle trackingPush = push(EPushType.JobTracking, tap[0]);
        pushes.openNotification(trackingPush, pushes.deliverPush(trackingPush));
        settle();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(tap[0], opens(details, JobInfoActivity.class).getIntent().getIntExtra(Key.JOB_ID, 0));

        // a kind of push this version does not know leaves the user on the notifications
        Bundle unknown = push(EPushType.Chat, fence);
        // The bundle is given a type string outside the known push kinds, replacing the `Chat`
        // name set by `push`.
        unknown.putString(Key.NOTIFICATION_TYPE, "JobReminder");
        pushes.openNotification(unknown, pushes.deliverPush(unknown));
        settle();
        Intent unknownOpened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains the activities already queued on the details screen, so that the later null check
        // sees only what this push starts.
        while (shadowOf(details).getNextStartedActivity() != null) {
            // the screens started before (the map's own) are not this push's
        }
        controller.newIntent(unknownOpened);
        settle();
        assertNull(shadowOf(details).peekNextStartedActivity());

        // so does a push that names no job, opened as the screen's start
        Bundle jobless = push(EPushType.Chat, fence);
        jobless.remove(Key.JOB_ID);
        // With `JOB_ID` removed, the details screen built from the push intent must start nothing.
        assertNull(shadowOf(opened(jobless)).peekNextStartedActivity());
    }

    @Test
    public void j25_negotiationAlertsRouteByTheViewersRoleAndTheJobsState() {
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        Account ann = account();
        int fence = postJob(map, "Paint fence", 30f, true, false);
        UserService.logout();
        map = signUp("Cat Other", "07700900003", "cat@example.com");
        Account cat = account();
        acceptJob(map, fence);
        UserService.logout();
        map = signUp("Bob Fixer", "07700900002", "bob@example.com");
        Account bob = account();
        offer(map, fence, "25.00", 3);

        // Bob, on Ann's open job: his own offers
        opens(opened(push(EPushType.JobNegotiation, fence)), UserNegotiationActivity.class);

        // Ann gave the job to Cat, who has cancelled it: Ann is to confirm
        JobMapActivity annsMap = resume(ann);
        chooseCandidate(annsMap, fence, cat.username);
        // The test writes the job's status straight into the backend's store, taking the store's
        // lock while it does. The status it sets is the one the test's own comment describes: Cat
        // has cancelled and Ann is to confirm.
        synchronized (server.store()) {
            server.store().job(fence).status = Store.WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION;
        }
        resume(bob);
        // With the job in that state, Bob's negotiation push opens the job's info, not the
        // negotiation. The info screen receives the negotiation type as its reason.
        assertEquals(ENotificationType.NOTIFICATION_JOB_NEGOTIATION, opens(opened(push(EPushType.JobNegotiation, fence)),
                JobInfoActivity.class).getIntent().getSerializableExtra(Key.NOTIFICATION_TYPE));
        NotificationsDetailsActivity details = openNotifications(resume(ann));
        ListView rows = details.findViewById(R.id.listNotifications);
        assertEquals("Bob made an offer", text(rows, 0));
        tap(rows, 0);
        // Ann's notification list follows the same rule: Bob's offer also opens the job info while
        // the cancellation awaits confirmation.
        assertEquals(ENotificationType.NOTIFICATION_JOB_NEGOTIATION,
                opens(details, JobInfoActivity.class).getIntent().getSerializableExtra(Key.NOTIFICATION_TYPE));
    }

    /** Ann posts the fence and then the lawn, and Bob offers on both; ends on Bob's map. */
    private JobMapActivity bobOffersOnAnnsTwoJobs() {
        // Sets the fields `ann` and `lawn`. Bob is left signed in, so later `resume(ann)` calls
        // switch back to Ann.
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        ann = account();
        int fence = postJob(map, "Paint fence", 30f, true, false);
        lawn = postJob(map, "Mow lawn", 20f, true, false);
        UserService.logout();
        map = signUp("Bob Fixer", "07700900002", "bob@example.com");
        offer(map, fence, "25.00", 3);
        offer(map, lawn, "15.00", 3);
        return map;
    }

    /** The push the backend's notification of this kind comes with. */
    private static Bundle push(EPushType type, int jobId) {
        // Every value is a string, including the job id. For example, `push(JobNegotiation, 7)`
        // holds the type "JobNegotiation" and the job id "7".
        Bundle push = new Bundle();
        push.putString(Key.NOTIFICATION_TYPE, type.name());
        push.putString(Key.JOB_ID, String.valueOf(jobId));
        return push;
    }

    /** The device shows the push, the user opens it: the notifications screen it starts, after its requests. */
    private NotificationsDetailsActivity opened(Bundle push) {
        // The push is delivered and then opened by the id that `deliverPush` returned. The first
        // `settle` lets the app start its intent.
        PushManager pushes = UAirship.shared().getPushManager();
        pushes.openNotification(push, pushes.deliverPush(push));
        settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // `setup` creates, starts and resumes the screen from the started intent. The second
        // `settle` lets its requests finish before the test inspects it.
        NotificationsDetailsActivity details = Robolectric.buildActivity(NotificationsDetailsActivity.class, intent).setup().get();
        settle();
        return details;
    }

    /** The other user's device acts meanwhile: what runs goes out with that user's credentials. */
    private void as(Account other, Runnable action) {
        // The current account is read before the switch. The `finally` block restores its
        // credentials even if the action throws, so later requests go out as the original user
        // again.
        Account me = account();
        Preferences.setUserCredentials(other.username, other.password);
        try {
            action.run();
        } finally {
            Preferences.setUserCredentials(me.username, me.password);
        }
    }

    private NotificationsDetailsActivity openNotifications(JobMapActivity map) {
        // Opens the feed's first row, which is the job with the latest activity.
        return openRow(openFeed(map), 0);
    }

    /** Taps the feed's row: the job's notifications. */
    private NotificationsDetailsActivity openRow(JobFeedActivity feed, int index) {
        ListView rows = feed.findViewById(R.id.listJobFeeds);
        // Waits until the feed has laid out at least `index + 1` rows, so that `getChildAt(index)`
        // exists.
        waitFor(() -> rows.getChildCount() > index);
        rows.performItemClick(rows.getChildAt(index), index, rows.getItemIdAtPosition(index));
        NotificationsDetailsActivity details = next(feed, NotificationsDetailsActivity.class);
        ListView list = details.findViewById(R.id.listNotifications);
        settle();
        // Returns only once the details list shows at least one notification.
        waitFor(() -> list.getChildCount() > 0);
        return details;
    }

    private static String text(ListView list, int index) {
        // `getChildAt` counts only the rows currently laid out, so indexes are relative to the
        // first visible row.
        return ((TextView) list.getChildAt(index).findViewById(R.id.lblNotificationType)).getText().toString();
    }

    /** Taps the row and lets what it sends come back. */
    private void tap(ListView list, int index) {
        // Passes the adapter's item id, as a real tap would. The following `settle` lets the
        // requests and screen starts that the click triggers complete.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        settle();
    }

    private JobFeedActivity openFeed(JobMapActivity map) {
        map.findViewById(R.id.btnNotify).performClick();
        JobFeedActivity feed = next(map, JobFeedActivity.class);
        settle();
        return feed;
    }

    private static void assertRow(View row, String title, String count) {
        assertEquals(title, ((TextView) row.findViewById(R.id.lblJobTitle)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.lblNotificationCount)).getText().toString());
    }

    /** A finger moves right to left across the row. */
    private void swipeOpen(ListView list, int index) {
        View row = list.getChildAt(index);
        // Touches at the row's vertical middle, measured in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Four x positions go from near the right edge to near the left edge. For a
        // 1000-pixel-wide row they are 995, 600, 200 and 5.
        float[] xs = {row.getWidth() - 5, row.getWidth() * 0.6f, row.getWidth() * 0.2f, 5};
        // Sends five events, 20 ms apart: DOWN at the first x, MOVE at the next three, and UP at
        // the last. `Math.min` clamps the UP event's index so it reuses the final x.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[Math.min(i, xs.length - 1)], y, 0);
            list.dispatchTouchEvent(event);
            // Each event from `obtain` is recycled once the list has handled it.
            event.recycle();
        }
        waitFor(() -> true);
    }
}
