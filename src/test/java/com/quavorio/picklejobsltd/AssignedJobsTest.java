/*
 * Drives two users through a job after its owner has chosen a fixer. Most tests start from
 * assign(), which signs up Ann, posts her job, signs up Bob, has him take it and has Ann choose
 * him; many then call confirm() to put the job in progress. From there, open() restarts the app as
 * one user so that user's alerts appear, and the tests tap alerts, cards, dialogs and chats. The
 * checks read both the backend replacement's store and the app's screens, toasts and database. The
 * fields owner, worker and jobId carry state from assign() into the rest of each test, and the
 * chats list lets the @After method stop any chat a test leaves running.
 */
package com.quavorio.picklejobsltd;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonParser;
import com.quavorio.picklejobsltd.chat.ChatActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PChat;
import com.quavorio.picklejobsltd.model.PRating;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.networking.VPAPISyncRequest;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J23: what happens to a job once its owner has chosen a fixer. */
public class AssignedJobsTest extends AppTestCase {

    /**
     * Stored details read by account() right after each sign-up, so resume() and open() can later
     * switch the one device between the two users.
     */
    private Account owner, worker;
    /**
     * The job assign() posts; every store lookup and request in the tests uses it.
     */
    private int jobId;
    /**
     * Every chat controller opened through chat() is added here, including those a test destroys
     * itself.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    /** No chat's polling thread outlives its test, even a failed one. */
    @After
    public void leaveChats() {
        // Several tests destroy their own chats, so only controllers not yet destroyed go through
        // pause, stop and destroy.
        for (ActivityController<ChatActivity> chat : chats) {
            if (!chat.get().isDestroyed()) {
                chat.pause().stop().destroy();
            }
        }
    }

    @Test
    public void j20_fixerConfirmsTheJobHeGotAndTheOwnerAcknowledges() {
        // After assign() the job is Bob's to confirm, so his next start shows the job alert.
        assign();
        open(worker);
        // Every alert popup in this class is found by btnConfirmDelay, whatever state it shows,
        // because that id is in the alert's layout.
        View alert = popup(R.id.btnConfirmDelay);
        assertEquals("You got the job!", text(alert, R.id.lblJobStatus));
        alert.findViewById(R.id.btnShowJob).performClick();
        settle();
        // Tapping Show job confirms the job on the backend, which moves it from assigned to
        // IN_PROGRESS.
        assertEquals(Store.IN_PROGRESS, server.store().job(jobId).status);
        // the job's card opens on the map
        assertEquals("Fix the tap", text(popup(R.id.btnCompleteJob), R.id.lblJobTitle));

        // a second start on the same day shows the alert at once
        resume(owner);
        // Reached through resume() rather than open(), so the promotions record is not cleared,
        // yet Ann's alert still shows.
        alert = popup(R.id.btnConfirmDelay);
        assertEquals("Your fixer has confirmed the job", text(alert, R.id.lblJobStatus));
        alert.findViewById(R.id.btnOkay).performClick();
        settle();
        // Okay stamps the acknowledgement on the backend, and the alert no longer sits in any
        // window, as shows() checks by scanning them all.
        assertNotNull(server.store().job(jobId).dateAcknowledged);
        assertFalse(shows(R.id.btnConfirmDelay));
    }

    @Test
    public void j20_ownerReportsTheFixerLateAndTheFixerConfirmsTheDelay() {
        assign();
        // The job is in progress and acknowledged before its due time is moved.
        confirm();
        // The job fell due an hour ago, so Ann's alert offers both Completed and My fixer is late.
        due(Duration.ofHours(-1));
        open(owner);
        View alert = popup(R.id.btnConfirmDelay);
        assertTrue(alert.findViewById(R.id.btnJobCompleted).isShown());
        alert.findViewById(R.id.btnMyFixerIsLate).performClick();
        // The delay picker is an AlertDialog, so it is reached as ShadowAlertDialog's latest
        // dialog, not through popup().
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Done without a time changes nothing
        dialog.findViewById(R.id.imDone).performClick();
        settle();
        assertEquals(Store.IN_PROGRESS, server.store().job(jobId).status);
        alert.findViewById(R.id.btnMyFixerIsLate).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lets the dialog's queued work run, so the time rows exist before
        // getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView times = dialog.findViewById(R.id.listDelayDates);
        // quarter hours after the due date that are still ahead: 1 h 15, 1 h 30, 1 h 45 ...
        times.getChildAt(2).findViewById(R.id.checkSkill).performClick();
        dialog.findViewById(R.id.imDone).performClick();
        settle();
        Store.Job job = server.store().job(jobId);
        assertEquals(Store.DELAYED, job.status);
        // Row 2 is the third time still ahead of now: 1 h 15, 1 h 30, then 1 h 45, which is 105
        // minutes after the due date.
        assertEquals(105, Duration.between(job.dateDue, job.dateDelayed).toMinutes());

        open(worker);
        alert = popup(R.id.btnConfirmDelay);
        // The label gives the delay in whole hours (1 h) and in minutes (105 min).
        assertEquals("Confirm delay of 1 h (105 min)", text(alert, R.id.btnConfirmDelay));
        alert.findViewById(R.id.btnConfirmDelay).performClick();
        settle();
        // Confirming the delay puts the job back to IN_PROGRESS.
        assertEquals(Store.IN_PROGRESS, server.store().job(jobId).status);
        assertEquals("The delay has been confirmed.", ShadowToast.getTextOfLatestToast());

        // a later delay dialog closed with Done and no time still changes nothing
        open(owner);
        // Ann's alert still shows for the in-progress job that is past its due time, so the late
        // button can be tapped again.
        popup(R.id.btnConfirmDelay).findViewById(R.id.btnMyFixerIsLate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imDone).performClick();
        settle();
        assertEquals(Store.IN_PROGRESS, server.store().job(jobId).status);
    }

    @Test
    public void j20_ownerSendsAnOverdueJobForModeration() {
        assign();
        confirm();
        // Thirteen hours overdue, unlike one hour in the test above, Ann's alert hides the late
        // button.
        due(Duration.ofHours(-13));
        open(owner);
        View alert = popup(R.id.btnConfirmDelay);
        assertFalse(alert.findViewById(R.id.btnMyFixerIsLate).isShown());
        alert.findViewById(R.id.btnJobNotCompleted).performClick();
        settle();
        // Job not completed sends the job to the dispute state instead of changing its dates.
        assertEquals(Store.EMPLOYER_IS_DISPUTING, server.store().job(jobId).status);
        assertEquals("The job has been sent for review.", ShadowToast.getTextOfLatestToast());

        open(worker);
        alert = popup(R.id.btnConfirmDelay);
        // While the job is disputed, Bob's alert lets him say the job is done or cancel it.
        assertTrue(alert.findViewById(R.id.btnJobCompleted).isShown());
        assertTrue(alert.findViewById(R.id.btnCancelJob).isShown());
    }

    @Test
    public void j20_ownerRepostsOneExpiredJobAndDeletesAnother() {
        // Switched off before anyone signs up, as assign() also does.
        server.store().promotionActive = false;
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        owner = account();
        // Each job here belongs to Ann, and no one takes either job.
        int first = postJob(map, "Fix the tap", 20f, false, false);
        int second = postJob(map, "Mow the lawn", 30f, false, false);
        // Store fields are changed while holding the store's lock, as every direct edit in this
        // class does.
        synchronized (server.store()) {
            // The first job expired an hour before the second; the first alert Ann sees concerns
            // the first job, which is the one reposted below.
            server.store().job(first).dateDue = Instant.now().minus(Duration.ofHours(3));
            server.store().job(second).dateDue = Instant.now().minus(Duration.ofHours(2));
        }
        map = open(owner);
        View alert = popup(R.id.btnConfirmDelay);
        assertEquals("This job has expired", text(alert, R.id.lblJobStatus));
        alert.findViewById(R.id.btnConfirmAndRepostJob).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // pickDate(-1) sets yesterday at the current time.
        pickDate(-1);
        // a date in the past is refused
        assertEquals(map.getString(R.string.invalid_job_date), ShadowToast.getTextOfLatestToast());
        // The refused date leaves the picker open for another try.
        assertTrue(picker.isShowing());
        pickDate(1);
        settle();
        assertEquals(Store.AVAILABLE, server.store().job(first).status);
        // Tomorrow at the current time lies just over 24 hours ahead, so the new due date passes
        // this check.
        assertTrue(server.store().job(first).dateDue.isAfter(Instant.now().plus(Duration.ofHours(24))));

        // Showing the active jobs brings up the next alert, which concerns the second job.
        filter(map, R.id.btnActive);
        alert = popup(R.id.btnConfirmDelay);
        assertEquals("This job has expired", text(alert, R.id.lblJobStatus));
        alert.findViewById(R.id.btnConfirmAndDeleteJob).performClick();
        settle();
        // Deleting removes the job both from the backend and from the device's own database.
        assertNull(server.store().job(second));
        assertNull(DBAdapter.getInstance().getJob().getJobInfoWithUser(second));
    }

    @Test
    public void j20_fixerCancelsFreeAndTheOwnerConfirms() {
        assign();
        synchronized (server.store()) {
            // Gives Ann one buddy on the backend, so her alert's Buddy button has someone to write
            // to.
            server.store().user(owner.username).buddies = JsonParser.parseString(
                    "[{\"name\":\"Cat\",\"email\":\"cat@example.com\"}]").getAsJsonArray();
        }
        open(worker);
        popup(R.id.btnConfirmDelay).findViewById(R.id.btnShowJob).performClick();
        settle();
        View card = popup(R.id.btnCompleteJob);
        // On Bob's card, btnBottom cancels the job; no receipt is stored, since this cancellation
        // takes no fee.
        card.findViewById(R.id.btnBottom).performClick();
        settle();
        assertEquals(Store.WAITING_FOR_EMPLOYER_TO_CONFIRM_EMPLOYEE_CANCELATION, server.store().job(jobId).status);
        assertNull(server.store().job(jobId).receipt);

        JobMapActivity ownerMap = open(owner);
        View alert = popup(R.id.btnConfirmDelay);
        assertEquals("Your fixer cancelled the job", text(alert, R.id.lblJobStatus));
        // the owner's buddy is told who was to do the job
        alert.findViewById(R.id.btnBuddy).performClick();
        // Submit starts a chooser wrapping a mail; started() drops newer intents of other kinds
        // until it finds ACTION_CHOOSER.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imSubmit).performClick();
        Intent mail = started(ownerMap, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The job Bob was due to do for me"));
        // Ann confirming Bob's cancellation ends the job as cancelled by the employee.
        alert.findViewById(R.id.btnConfirmAndDeleteJob).performClick();
        settle();
        assertEquals(Store.CANCELLED_BY_EMPLOYEE, server.store().job(jobId).status);
    }

    @Test
    public void j20_aCancelTheBackendCannotCheckLeavesTheCardUsable() {
        assign();
        confirm();
        View card = card(open(owner));
        // With the backend stopped, the cancel request cannot be answered.
        server.stop();
        card.findViewById(R.id.btnBottom).performClick();
        settle();
        // The card's overlay ends hidden even though the request failed, so the card can still be
        // tapped.
        assertEquals(View.GONE, card.findViewById(R.id.transParentView).getVisibility());
    }

    @Test
    @Config(shadows = PaidStripe.class, instrumentedPackages = "com.stripe.android")
    public void j21_ownerCancelsWithTheFeeAndTheFixerConfirms() {
        assign();
        confirm();
        // Bob links a Stripe account before Ann cancels, so a fee can be paid to him.
        linkStripe(resume(worker));
        synchronized (server.store()) {
            // The assignment is moved ten minutes back before Ann cancels; the fee offered after
            // that is 6.00.
            server.store().job(jobId).dateAssigned = Instant.now().minus(Duration.ofMinutes(10));
        }
        JobMapActivity map = open(owner);
        View card = card(map);
        card.findViewById(R.id.btnBottom).performClick();
        settle();
        View fee = popup(R.id.btnConfirmAndPay);
        assertTrue(text(fee, R.id.btnCancelJobAndPay).contains("6.00"));
        fee.findViewById(R.id.btnCancelJobAndPay).performClick();
        // pay() types the card details key by key into the payment popup and taps Make payment.
        pay(popup(R.id.btnMakePayment), "4242424242424242");
        settle();
        assertEquals(6f, server.store().job(jobId).receipt.paid, 0.001);
        assertEquals(Store.WAITING_FOR_EMPLOYEE_TO_CONFIRM_EMPLOYER_CANCELATION, server.store().job(jobId).status);

        open(worker);
        View alert = popup(R.id.btnConfirmDelay);
        // The dot in the pattern matches any single character, so the check holds whatever
        // currency sign comes before 5.06.
        assertTrue(text(alert, R.id.lblJobStatusMessage).matches("You receive .5.06 as a cancellation fee."));
        // Ann pays 6.00 and the store records 5.06 received for Bob.
        assertEquals(5.06f, server.store().job(jobId).receipt.received, 0.001);
        alert.findViewById(R.id.btnConfirmCancel).performClick();
        settle();
        assertEquals(Store.CANCELLED_BY_EMPLOYER, server.store().job(jobId).status);
    }

    @Test
    public void j21_stripeRefusesTheOwnersCard() {
        assign();
        confirm();
        // Both users link Stripe, but this test runs without the PaidStripe shadow that the
        // payment tests apply.
        linkStripe(resume(owner));
        linkStripe(resume(worker));
        card(open(owner)).findViewById(R.id.btnCompleteJob).performClick();
        View total = popup(R.id.btnConfirmAndPay);
        // The total for the 20.00 job, with no goods added, is shown as 22.00.
        assertTrue(text(total, R.id.btnConfirmAndPay).contains("22.00"));
        total.findViewById(R.id.btnConfirmAndPay).performClick();
        View card = popup(R.id.btnMakePayment);
        // a wrong number is refused by the card form
        type(card.findViewById(R.id.edtCardNumber), "4242424242424241");
        card.findViewById(R.id.btnMakePayment).performClick();
        // The card form rejects the number itself, so no payment request is made.
        assertEquals("Invalid card number.", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.edtCardNumber)).setText("");
        // The field is emptied first because type() appends to what is already there.
        pay(card, "4242424242424242");
        settle();
        assertEquals("No payment can be taken here: this build has no payment service.",
                ShadowToast.getTextOfLatestToast());
        // Without a payment service, nothing is recorded and the job stays in progress.
        assertNull(server.store().job(jobId).receipt);
        assertEquals(Store.IN_PROGRESS, server.store().job(jobId).status);
    }

    @Test
    @Config(shadows = PaidStripe.class, instrumentedPackages = "com.stripe.android")
    public void j21_ownerCompletesAndPays() {
        assign();
        confirm();
        // Bob cancels with the fee, Ann reposts the job and gives it to Bob again
        JobMapActivity workerMap = resume(worker);
        // Bob cancels with a payment token; the backend then keeps a receipt for the fee Ann
        // receives.
        call(workerMap, l -> Request.getInstance().pCancelJobPaymentRequest(jobId, workerMap, "tok_1111", l, extra(jobId)));
        open(owner);
        // After Bob's cancellation, Ann's alert offers to repost the job, and she picks tomorrow.
        popup(R.id.btnConfirmDelay).findViewById(R.id.btnConfirmAndRepostJob).performClick();
        pickDate(1);
        settle();
        // Bob takes the reposted job again, and Ann chooses him again, so the job can be confirmed
        // a second time.
        acceptJob(resume(worker), jobId);
        chooseCandidate(resume(owner), jobId, worker.username);
        confirm();
        linkStripe(resume(worker));
        // The job is an hour overdue, so Ann's alert offers Completed.
        due(Duration.ofHours(-1));
        open(owner);
        popup(R.id.btnConfirmDelay).findViewById(R.id.btnJobCompleted).performClick();
        View total = popup(R.id.btnConfirmAndPay);
        total.findViewById(R.id.btnChangeGoods).performClick();
        // pickPrice(10) formats the price as "0010.00" and drops the dot, so the six wheels are
        // set to 0, 0, 1, 0, 0 and 0.
        pickPrice(10);
        // Goods of 10.00 raise the total that was 22.00 without goods to 32.25.
        assertTrue(text(total, R.id.btnConfirmAndPay).contains("32.25"));
        total.findViewById(R.id.btnConfirmAndPay).performClick();
        pay(popup(R.id.btnMakePayment), "4242424242424242");
        settle();
        Store.Receipt receipt = server.store().job(jobId).receipt;
        assertEquals(32.25f, receipt.paid, 0.001);
        // The receipt keeps the last four digits of the card number used.
        assertEquals("4242", receipt.cardEnding);
        assertEquals(Store.WAITING_FOR_EMPLOYEE_RATING, server.store().job(jobId).status);
        // The device holds only one receipt, the payment.
        assertEquals(1, DBAdapter.getInstance().getReceipt().getReceiptsForUser().size());
        // the backend's wallet keeps the cancellation fee Ann received beside the payment
        assertEquals(2, server.store().receipts(server.store().user(owner.username)).size());
        // the job moves on: the owner is asked to rate the fixer
        assertEquals("Bob", text(popup(R.id.btnSubmitRating), R.id.lblName));
    }

    @Test
    public void j22_bothSidesRateAndTheFixerSeesHisRating() {
        assign();
        confirm();
        JobMapActivity map = resume(owner);
        // The payment is made directly through the app's request, so the test starts at the rating
        // step.
        payJob(map, jobId);
        open(owner);
        View rating = popup(R.id.btnSubmitRating);
        assertEquals("Bob", text(rating, R.id.lblName));
        rating.findViewById(R.id.btnSubmitRating).performClick();
        // no stars: nothing is sent
        assertEquals("Please choose a rating first.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rUserRating)).setRating(4);
        rating.findViewById(R.id.btnSubmitRating).performClick();
        settle();
        // Once Ann has rated, the job waits for Bob's rating.
        assertEquals(Store.WAITING_FOR_EMPLOYER_RATING, server.store().job(jobId).status);

        JobMapActivity workerMap = open(worker);
        rating = popup(R.id.btnSubmitRating);
        assertEquals("Ann", text(rating, R.id.lblName));
        // Bob reports misconduct instead of giving stars, and that still finishes the job.
        rating.findViewById(R.id.btnReportMisconduct).performClick();
        settle();
        assertEquals(Store.FINISHED, server.store().job(jobId).status);

        workerMap.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = opens(workerMap, ProfileActivity.class);
        // A single ACTION_UP event on the profile's rating bar opens the list of ratings.
        profile.findViewById(R.id.rUserRating).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ProfileRatingActivity ratings = opens(profile, ProfileRatingActivity.class);
        ListView list = ratings.findViewById(R.id.listProfiles);
        // The list is filled after the ratings request answers, so the test waits until the
        // adapter holds exactly one rating.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        PRating given = (PRating) list.getAdapter().getItem(0);
        assertEquals(4, (int) given.getRating());
        assertEquals("Ann", given.getFromUser().getFirstName());
    }

    @Test
    public void j23_bothSidesChatThroughThePollingThread() {
        assign();
        confirm();
        linkStripe(resume(owner));
        linkStripe(resume(worker));
        ActivityController<ChatActivity> chat = chat(open(worker));
        Button send = chat.get().findViewById(R.id.btnSend);
        // Send stays disabled while the message field is empty.
        assertFalse(send.isEnabled());
        // Typing key by key enables Send, which setText is not relied on to do here.
        type(chat.get().findViewById(R.id.edtMessage), "On my way");
        send.performClick();
        waitFor(() -> shown(chat.get()).contains("me: On my way"));
        // Each chat is destroyed before the device switches user, so its polling does not run on
        // as the other user.
        chat.pause().stop().destroy();

        ActivityController<ChatActivity> ownerChat = chat(open(owner));
        assertEquals("Bob", text(ownerChat.get(), R.id.lblCandidateName));
        // Ann's chat shows Bob's message once a poll fetches it.
        waitFor(() -> shown(ownerChat.get()).contains("Bob: On my way"));
        type(ownerChat.get().findViewById(R.id.edtMessage), "Thanks");
        ownerChat.get().findViewById(R.id.btnSend).performClick();
        waitFor(() -> shown(ownerChat.get()).contains("me: Thanks"));
        ownerChat.pause().stop().destroy();
        // the owner's Call dials the fixer
        JobMapActivity ownerMap = open(owner);
        // On Ann's card, btnBottomRight starts a call; started() finds the ACTION_CALL intent
        // among those the map started.
        card(ownerMap).findViewById(R.id.btnBottomRight).performClick();
        // The number dialed ends with Bob's phone number without its leading 0.
        assertTrue(started(ownerMap, Intent.ACTION_CALL).getData().toString().endsWith("7700900002"));

        ActivityController<ChatActivity> again = chat(open(worker));
        waitFor(() -> shown(again.get()).contains("Ann: Thanks"));
        again.pause().stop().destroy();
    }

    @Test
    public void j23_aPollThatGetsNoAnswerFailsWithTheConnectivityText() {
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        ErrorCode[] error = new ErrorCode[1];
        VPAPIRequest.OnNetworkListener listener = new VPAPIRequest.OnNetworkListener() {
            public void onConnectionSuccess(Response response) {
            }

            public void onError(ErrorCode errorCode) {
                error[0] = errorCode;
            }
        };
        // the first poll is answered, the second finds nothing listening
        new VPAPISyncRequest(map).execute(new APIData(PickleAPI.pollJobs(), null, EHttp.GET, listener,
                ERequest.REQUEST_POLL_JOBS, true), new APIData(PickleAPI.pollJobs().replace(":8089/", ":1/"), null,
                EHttp.GET, listener, ERequest.REQUEST_POLL_JOBS, true));
        // The checks follow execute() with no waiting, so the error is reported by the time
        // execute() returns.
        assertNotNull(error[0]);
        assertEquals(map.getString(R.string.error_bad_connectivity), error[0].getDeveloperMessage());
    }

    @Test
    public void j23_aSendTheBackendRefusesKeepsTheChatPolling() {
        assign();
        confirm();
        linkStripe(resume(worker));
        ActivityController<ChatActivity> chat = chat(open(worker));
        // A message of two spaces is sent; the backend refuses it.
        type(chat.get().findViewById(R.id.edtMessage), "  ");
        chat.get().findViewById(R.id.btnSend).performClick();
        settle();
        // Ann's message is stored on the backend after the refused send, so it can only reach
        // Bob's screen by a later poll.
        ownerSends(chat.get(), "Are you coming?");
        waitFor(() -> shown(chat.get()).contains("Ann: Are you coming?"));
    }

    @Test
    public void j23_aSendAnsweredAfterLeavingTheChatDoesNotRestartPolling() throws Exception {
        assign();
        confirm();
        linkStripe(resume(worker));
        ActivityController<ChatActivity> chat = chat(open(worker));
        type(chat.get().findViewById(R.id.edtMessage), "On my way");
        chat.get().findViewById(R.id.btnSend).performClick();
        // The chat is paused and stopped before the send is answered.
        chat.pause().stop();
        settle();
        ownerSends(chat.get(), "Are you coming?");
        // Real time passes, so a restarted poll would have had time to fetch Ann's message.
        Thread.sleep(3000);
        settle();
        // Ann's message stays off the stopped chat.
        assertFalse(shown(chat.get()).contains("Ann: Are you coming?"));
    }

    // set-up

    /** Ann posts a job, Bob takes it at its price, Ann chooses him: the job is Bob's to confirm. */
    private void assign() {
        server.store().promotionActive = false;
        // Each sign-up starts from the app's launcher on the device as left by the previous step.
        JobMapActivity map = signUp("Ann Owner", "07700900001", "ann@example.com");
        owner = account();
        jobId = postJob(map, "Fix the tap", 20f, false, false);
        // The device is cleared between the two sign-ups, so Bob signs up on a fresh install.
        UserService.logout();
        JobMapActivity workerMap = signUp("Bob Worker", "07700900002", "bob@example.com");
        worker = account();
        // Lets the requests from Bob's sign-up finish before he takes the job.
        settle();
        acceptJob(workerMap, jobId);
        // resume() switches the device back to Ann, who chooses Bob by his username.
        chooseCandidate(resume(owner), jobId, worker.username);
    }

    /** Bob confirms the job and Ann acknowledges it, as their alerts do. */
    private void confirm() {
        JobMapActivity map = resume(worker);
        // Each call uses the job as stored in the database of the user now on the device, read
        // after resume() has loaded it.
        call(map, l -> Request.getInstance().pConfirmEmployerJobAcceptanceRequest(
                DBAdapter.getInstance().getJob().getJobInfoWithUser(jobId), null, map, l));
        JobMapActivity ownerMap = resume(owner);
        call(ownerMap, l -> Request.getInstance().pConfirmEmployeeJobConfirmed(
                DBAdapter.getInstance().getJob().getJobInfoWithUser(jobId), null, ownerMap, l));
    }

    /** Ann writes to Bob from her own device meanwhile. */
    private void ownerSends(ChatActivity context, String message) {
        // Switches to Ann for one request; the finally block puts Bob back even if the call fails,
        // so the chat keeps polling as Bob.
        Preferences.setUserCredentials(owner.username, owner.password);
        try {
            call(context, l -> Request.getInstance().pSendChatRequest(jobId, message, context, l, extra(jobId)));
        } finally {
            Preferences.setUserCredentials(worker.username, worker.password);
        }
    }

    /** The job falls due this long from now. */
    private void due(Duration fromNow) {
        synchronized (server.store()) {
            // The due date is whole seconds from now; positive durations move it ahead, negative
            // ones into the past.
            server.store().job(jobId).dateDue = Instant.now().plus(fromNow).truncatedTo(ChronoUnit.SECONDS);
        }
    }

    // the user's device

    /**
     * The user's own device, where the app has not yet checked today's promotions: when they come,
     * it shows the user's alerts.
     */
    private JobMapActivity open(Account account) {
        // Clears the promotions record, so the app runs its daily promotions check, which is when
        // it shows the user's alerts.
        newDay();
        return resume(account);
    }

    /** Shows the active jobs (which also brings up the next alert) and taps the job's pin; returns its card. */
    private View card(JobMapActivity map) {
        filter(map, R.id.btnActive);
        // Unlike the helper in AppTestCase, this one taps the pin at once, without waiting for it
        // to appear.
        pin(map, jobId).performClick();
        return popup(R.id.btnCompleteJob);
    }

    /** Opens the chat from the job's card. */
    private ActivityController<ChatActivity> chat(JobMapActivity map) {
        card(map).findViewById(R.id.btnBottomLeft).performClick();
        // started() takes the ChatActivity intent the card started; the controller is set up and
        // kept in chats for cleanup.
        chats.add(Robolectric.buildActivity(ChatActivity.class, started(map, ChatActivity.class.getName())).setup());
        return chats.get(chats.size() - 1);
    }

    /** The messages the chat shows, in order, each as "me: text" or "sender: text". */
    private static String shown(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.listMessages);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView, as the list would draw it.
            View row = list.getAdapter().getView(i, null, list);
            // A visible relOwnerChat panel marks a message the device's own user sent.
            boolean mine = row.findViewById(R.id.relOwnerChat).getVisibility() == View.VISIBLE;
            PChat message = (PChat) list.getAdapter().getItem(i);
            // Other users' messages are labelled with the sender's first name and read from
            // lblUserMessage, not lblMessage.
            shown.append(mine ? "me" : message.getUser().getFirstName()).append(": ")
                    .append(text(row, mine ? R.id.lblMessage : R.id.lblUserMessage)).append("\n");
        }
        return shown.toString();
    }

    /** Fills the card form (number, expiry, CVC) and pays. */
    private void pay(View form, String number) {
        type(form.findViewById(R.id.edtCardNumber), number);
        // The expiry is typed as four digits, month then year.
        type(form.findViewById(R.id.edtExpiry), "1230");
        type(form.findViewById(R.id.edtCVV), "123");
        form.findViewById(R.id.btnMakePayment).performClick();
    }

    private static boolean shows(int id) {
        // Every window is checked, shown or not, for any view with this id.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }
}
