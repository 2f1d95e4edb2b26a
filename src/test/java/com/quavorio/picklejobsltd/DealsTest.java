/*
 * Robolectric tests that drive the app's job deals from start to finish: linking a Stripe account
 * through the browser redirect, accepting a job, owners answering candidates, workers making
 * offers and owners answering those offers. Each test first has the owner post a job through
 * ownerPosts, then signs up further users one after another with signUpAnother, which logs the
 * previous user out. The field current always holds the activity of the user who signed up or came
 * back last, and steps that act as that user are handed it. Assertions check both the screens and
 * the server's store, and waitFor polls wherever the app's requests finish later.
 */
package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.negotiations.CandidatesActivity;
import com.quavorio.picklejobsltd.negotiations.EmployerNegotiationActivity;
import com.quavorio.picklejobsltd.negotiations.UserNegotiationActivity;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealsTest extends AppTestCase {

    @Test
    public void j15_connectStripeFromTheCardAndReturnWithTheCode() {
        // A job that can't be negotiated and isn't private, so a worker's card can only accept it.
        int jobId = ownerPosts(false, false);
        // Signing up another user logs the owner out, so from here the device acts as the worker.
        JobMapActivity map = signUpAnother("Bob Worker", "07700900222", "bob@example.com");
        Account bob = account();

        // The card is looked up only after arrive, so the map has redrawn its cards after sending
        // the new user to the profile screen.
        View card = card(arrive(map), jobId);
        // No Stripe account is linked yet, so accepting opens a dialog that offers to connect one
        // instead.
        card.findViewById(R.id.btnBottomRight).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btnConnectStripe).performClick();
        // The connect button starts an ACTION_VIEW intent, and the test reads the authorisation
        // link that intent carries.
        Uri connect = started(map, Intent.ACTION_VIEW).getData();
        assertEquals("connect.stripe.com", connect.getHost());
        assertEquals("/oauth/authorize", connect.getPath());
        assertEquals("ca_placeholder", connect.getQueryParameter("client_id"));
        // getIdentifier returns 0 when no resource has that name, so this checks that the app has
        // no string resource called stripe_secret_key.
        assertEquals(0, map.getResources().getIdentifier("stripe_secret_key", "string", map.getPackageName()));

        // A turned-down link comes back without a code: nothing is linked.
        returnFromStripe("picklejobs://stripe?error=access_denied&state=2111");
        // The app logs the outcome under the PApplication tag as the success label, an equals sign
        // and the no value, and the test looks for that text.
        assertTrue(ShadowLog.getLogsForTag("PApplication").stream().anyMatch(l -> l.msg.contains(
                map.getString(R.string.stripe_authorise_success) + "=" + map.getString(R.string.value_no))));
        // Neither the server's record nor the logged-in user on the device gains a token.
        assertNull(server.store().user(bob.username).stripeAccessToken);
        assertNull(UserService.getLoggedInUser().getStripeAccessToken());

        // Stripe sends the browser back to the app's redirect link with the code and the state.
        JobMapActivity linked = returnFromStripe("picklejobs://stripe?scope=read_write&code=ac_T1&state=2111");
        // The code is exchanged in the background, so the test waits until the server has stored a
        // token, then settles so the screen catches up.
        waitFor(() -> server.store().user(bob.username).stripeAccessToken != null);
        settle();
        assertTrue(server.store().user(bob.username).stripeUserId.startsWith("acct_"));
        // The device's logged-in user now holds the same token the server stored.
        assertEquals(server.store().user(bob.username).stripeAccessToken, UserService.getLoggedInUser().getStripeAccessToken());
        // With an account linked, the same bottom-right button accepts outright, and the worker is
        // listed as a candidate.
        card(arrive(linked), jobId).findViewById(R.id.btnBottomRight).performClick();
        waitFor(() -> server.store().job(jobId).candidates.containsKey(bob.username));
    }

    @Test
    public void j16_linkedWorkerAcceptsAJobAndATakenJobAnswers410() {
        int jobId = ownerPosts(false, false);
        // A second, negotiable job, which the owner will hand to someone else.
        int takenId = postJob(current, "Walk the dog", 15f, true, false);
        // A third user who will be given that job. Only the account is kept, because the worker
        // signs up after.
        signUpAnother("Cat Other", "07700900333", "cat@example.com");
        Account cat = account();
        JobMapActivity map = signUpAnother("Bob Worker", "07700900222", "bob@example.com");
        Account bob = account();
        // Linked beforehand, so accepting goes through without the connect dialog.
        linkStripe(map);
        assertTrue(server.store().user(bob.username).stripeAccessToken.startsWith("sk_test_"));

        // A job that can't be negotiated offers only Accept.
        View card = card(arrive(map), jobId);
        assertEquals(View.GONE, card.findViewById(R.id.btnBottomLeft).getVisibility());
        card.findViewById(R.id.btnBottomRight).performClick();
        // The label only appears once the accept request has answered.
        waitFor(() -> card.findViewById(R.id.lblJobInteraction).isShown());
        assertEquals(map.getString(R.string.description_you_accepted_job), text(card, R.id.lblJobInteraction));
        // After accepting, the accept button is hidden, so the same job can't be accepted twice.
        assertEquals(View.GONE, card.findViewById(R.id.btnBottomRight).getVisibility());
        assertTrue(server.store().job(jobId).candidates.containsKey(bob.username));

        // The first card is closed before the second job's card is opened.
        card.findViewById(R.id.btnClose).performClick();
        View taken = card(map, takenId);
        // Both fields change while the store is locked, so a request handled at the same moment
        // sees the job either untouched or fully assigned.
        synchronized (server.store()) {
            // Meanwhile the owner gives the job to someone else.
            server.store().job(takenId).assignee = server.store().user(cat.username);
            server.store().job(takenId).status = Store.IN_PROGRESS;
        }
        // This card was drawn before the job was taken, so it still offers Accept. The server
        // refuses the request and the app shows the already-assigned toast.
        taken.findViewById(R.id.btnBottomRight).performClick();
        waitFor(() -> map.getString(R.string.error_job_already_assigned).equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves no candidate behind.
        assertTrue(server.store().job(takenId).candidates.isEmpty());
    }

    @Test
    public void j17_ownerDeclinesOneCandidateAndAcceptsAnother() {
        // Negotiable and private, so workers join it as candidates.
        int jobId = ownerPosts(true, true);
        // Taken right after ownerPosts, so this account is the owner's.
        Account ann = account();
        signUpAnother("Bob Worker", "07700900222", "bob@example.com");
        Account bob = account();
        // current is now the worker's map, so this worker becomes the first candidate.
        acceptJob(current, jobId);
        signUpAnother("Cat Other", "07700900333", "cat@example.com");
        acceptJob(current, jobId);

        // Ann has cleared the job's notifications from her feed, so her device knows the candidates
        // only from the candidate list.
        current = resume(ann);
        // The request runs through call with its listener, and it removes the job's notifications
        // from the owner's feed on the server.
        call(current, l -> new VPAPIRequest(current, null).execute(new APIData(
                PickleAPI.deleteNotoficationFromFeed(jobId), null, EHttp.POST, l, ERequest.REQUEST_NOTIFICATION_DELETE, true)));
        linkStripe(current);
        JobMapActivity map = arrive(resume(ann));
        // Switching to posted jobs puts the owner's own job among the cards.
        filter(map, R.id.btnPosted);
        View card = card(map, jobId);
        assertEquals(map.getString(R.string.employer_candidates), text(card, R.id.btnBottomRight));
        card.findViewById(R.id.btnBottomRight).performClick();
        // The intent is kept so the candidates screen's result can be passed back to the map at
        // the end.
        Intent request = started(map, CandidatesActivity.class.getName());
        CandidatesActivity candidates = Robolectric.buildActivity(CandidatesActivity.class, request).setup().get();
        ListView list = candidates.findViewById(R.id.listCandidates);
        // Candidates load from the server, so the test waits until both rows are there.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Nothing is chosen yet: no answer can be given.
        assertFalse(candidates.findViewById(R.id.btnAccept).isEnabled());

        // row matches on text contained in the row, so a first name is enough to find it.
        row(list, "Cat").performClick();
        candidates.findViewById(R.id.btnDecline).performClick();
        waitFor(() -> map.getString(R.string.candidate_declined).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The declined candidate is gone from both the list and the server's candidate map, and
        // only one key is left there.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[" + bob.username + "]", server.store().job(jobId).candidates.keySet().toString());
        // Decline turns off again once the chosen row is gone.
        assertFalse(candidates.findViewById(R.id.btnDecline).isEnabled());

        row(list, "Bob").performClick();
        candidates.findViewById(R.id.btnAccept).performClick();
        // Accepting a candidate closes the screen.
        waitFor(candidates::isFinishing);
        assertEquals(bob.username, server.store().job(jobId).assignee.username);
        assertEquals(Activity.RESULT_OK, shadowOf(candidates).getResultCode());
        // The candidates screen was built apart from the map, so the test delivers its result to
        // the map itself, and the map then redraws the card as assigned.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(candidates).getResultIntent());
        assertEquals("Bob is doing your job", text(card, R.id.lblName));
        assertEquals(map.getString(R.string.description_chat), text(card, R.id.btnBottomLeft));
    }

    @Test
    public void j18_workerOffersAnotherPriceAndDate() {
        // Negotiable but not private, so the card's bottom-left button opens the offer screen.
        int jobId = ownerPosts(true, false);
        int privateId = postJob(current, "Paint a fence", 40f, true, true);
        JobMapActivity map = signUpAnother("Bob Worker", "07700900222", "bob@example.com");
        Account bob = account();
        linkStripe(map);

        View card = card(arrive(map), jobId);
        assertEquals(map.getString(R.string.description_negotiate), text(card, R.id.btnBottomLeft));
        card.findViewById(R.id.btnBottomLeft).performClick();
        UserNegotiationActivity offer = Robolectric.buildActivity(UserNegotiationActivity.class,
                started(map, UserNegotiationActivity.class.getName())).setup().get();
        // The job's status arrives after a request, so the screen is settled before it is read.
        settle();
        assertEquals(map.getString(R.string.negotiation_job_available), text(offer, R.id.lblJobStatus));
        View submit = offer.findViewById(R.id.btnSubmitOffer);
        // Submitting stays off until a valid price and a valid date are both chosen.
        assertFalse(submit.isEnabled());

        // A price under the minimum is refused and the picker stays open.
        offer.findViewById(R.id.btnPrice).performClick();
        // A refused price raises a toast and keeps the picker dialog showing, so the user can pick
        // again.
        pickPrice(4);
        assertEquals(map.getString(R.string.invalid_job_price), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An accepted price alone still leaves submit off, because there is no date yet.
        pickPrice(18);
        assertFalse(submit.isEnabled());
        // So is a date already past.
        offer.findViewById(R.id.btnCompletionDate).performClick();
        pickDate(-1);
        assertEquals(map.getString(R.string.invalid_job_date), ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isEnabled());
        // With a valid date as well, submit turns on.
        pickDate(3);
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> server.store().job(jobId).offers.containsKey(bob.username));
        settle();
        // The server keeps the offer under the worker's username, at the chosen price.
        Store.Offer sent = server.store().job(jobId).offers.get(bob.username);
        assertEquals(18f, sent.price, 0.001);
        // After sending, the list shows the one offer, the status says the worker has already
        // negotiated, and submit is off again, so no second offer can be sent.
        assertEquals(1, ((ListView) offer.findViewById(R.id.listNegotiations)).getAdapter().getCount());
        assertEquals(map.getString(R.string.negotiation_you_already_negotiated), text(offer, R.id.lblJobStatus));
        assertFalse(submit.isEnabled());

        // On a private job, whose offers are kept from other workers, an offer can be made as well.
        offer.finish();
        card.findViewById(R.id.btnClose).performClick();
        card(map, privateId).findViewById(R.id.btnBottomLeft).performClick();
        UserNegotiationActivity privateOffer = Robolectric.buildActivity(UserNegotiationActivity.class,
                started(map, UserNegotiationActivity.class.getName())).setup().get();
        assertEquals(map.getString(R.string.negotiation_private), text(privateOffer, R.id.lblJobStatus));
        assertTrue(privateOffer.findViewById(R.id.btnSubmitOffer).isShown());
        privateOffer.findViewById(R.id.btnPrice).performClick();
        pickPrice(35);
        privateOffer.findViewById(R.id.btnCompletionDate).performClick();
        pickDate(2);
        // A device set to Arabic writes its own digits; the price still goes out as the backend reads it.
        Locale.setDefault(new Locale("ar"));
        privateOffer.findViewById(R.id.btnSubmitOffer).performClick();
        waitFor(() -> server.store().job(privateId).offers.containsKey(bob.username));
        // The server reads the same 35 the worker picked.
        assertEquals(35f, server.store().job(privateId).offers.get(bob.username).price, 0.001);
    }

    @Test
    public void j19_ownerDeclinesOneOfferAndAcceptsAnother() {
        int jobId = ownerPosts(true, false);
        int privateId = postJob(current, "Paint a fence", 40f, true, true);
        Account ann = account();
        signUpAnother("Bob Worker", "07700900222", "bob@example.com");
        Account bob = account();
        // The first worker offers 30.00 on the private job.
        offer(current, privateId, "30.00", 4);
        signUpAnother("Cat Other", "07700900333", "cat@example.com");
        Account cat = account();
        // The second worker offers 25.00 on the open job, so each job has exactly one offer.
        offer(current, jobId, "25.00", 2);

        JobMapActivity map = arrive(resume(ann));
        filter(map, R.id.btnPosted);
        // The owner links an account before answering offers.
        linkStripe(map);
        card(map, jobId).findViewById(R.id.btnBottomLeft).performClick();
        EmployerNegotiationActivity offers = Robolectric.buildActivity(EmployerNegotiationActivity.class,
                started(map, EmployerNegotiationActivity.class.getName())).setup().get();
        ListView list = offers.findViewById(R.id.listNegotiations);
        // The adapter is null until the offers have loaded, so both conditions are polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View catOffer = row(list, "Cat");
        // Clicking position 0 picks the single offer so the buttons act on it.
        list.performItemClick(catOffer, 0, 0);
        offers.findViewById(R.id.btnDecline).performClick();
        waitFor(() -> server.store().job(jobId).offers.get(cat.username).declined);
        settle();
        // The declined offer stays in the list, marked with the rejected label.
        assertEquals(View.VISIBLE, row(list, "Cat").findViewById(R.id.lblNegotiationRejected).getVisibility());
        // A declined offer can't be answered again.
        list.performItemClick(row(list, "Cat"), 0, 0);
        assertFalse(offers.findViewById(R.id.btnAccept).isEnabled());

        // The worker sees the offer declined.
        JobMapActivity catMap = arrive(resume(cat));
        linkStripe(catMap);
        View card = card(catMap, jobId);
        card.findViewById(R.id.btnBottomLeft).performClick();
        UserNegotiationActivity mine = Robolectric.buildActivity(UserNegotiationActivity.class,
                started(catMap, UserNegotiationActivity.class.getName())).setup().get();
        settle();
        assertEquals(map.getString(R.string.negotiation_your_previous_negotiation_declined),
                text(mine, R.id.lblJobStatus));

        // The owner of a private job sees its offers and accepts one.
        map = arrive(resume(ann));
        filter(map, R.id.btnPosted);
        card = card(map, privateId);
        card.findViewById(R.id.btnBottomLeft).performClick();
        Intent request = started(map, EmployerNegotiationActivity.class.getName());
        EmployerNegotiationActivity privateOffers = Robolectric.buildActivity(EmployerNegotiationActivity.class,
                request).setup().get();
        ListView privateList = privateOffers.findViewById(R.id.listNegotiations);
        // The private job's one offer is shown to its owner.
        waitFor(() -> privateList.getAdapter() != null && privateList.getAdapter().getCount() == 1);
        privateList.performItemClick(row(privateList, "Bob"), 0, 0);
        privateOffers.findViewById(R.id.btnAccept).performClick();
        waitFor(privateOffers::isFinishing);
        Store.Job assigned = server.store().job(privateId);
        assertEquals(bob.username, assigned.assignee.username);
        // Accepting an offer puts its terms on the job: the price becomes 30, not the posted 40,
        // and the due date becomes the offer's available date.
        assertEquals(30f, assigned.price, 0.001);
        assertEquals(server.store().job(privateId).offers.get(bob.username).dateAvailable, assigned.dateDue);
        // As with candidates, the result is handed to the map, which then shows the job as being
        // done.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(privateOffers).getResultIntent());
        settle();
        assertEquals("Bob is doing your job", text(card, R.id.lblName));
    }

    // helpers

    private Activity current;

    /** Ann signs up and posts a job; returns its id. */
    private int ownerPosts(boolean canNegotiate, boolean isPrivate) {
        // The owner's activity becomes current, so the job below is posted as the owner.
        current = signUp("Ann Owner", "07700900111", "ann@example.com");
        return postJob(current, "Fix a tap", 20f, canNegotiate, isPrivate);
    }

    /** Signs up one more user from a fresh start (the previous one logged out on this device). */
    private JobMapActivity signUpAnother(String name, String phone, String email) {
        // Logging out first lets signUp run as it would for a new user.
        UserService.logout();
        JobMapActivity map = signUp(name, phone, email);
        // current follows the newest user, so later steps act as that user.
        current = map;
        return map;
    }

    /** Comes back to the map from the profile screen that it sends a user without a photo to. */
    private JobMapActivity arrive(JobMapActivity map) {
        // A bare Instrumentation runs the map's pause and resume callbacks directly, just as
        // coming back from the profile screen would.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(map);
        host.callActivityOnResume(map);
        settle();
        return map;
    }

    /** The list's row showing the text. */
    private static View row(ListView list, String shown) {
        // populateItems lays out the list's rows, so getChildAt can reach them. Only rows that are
        // laid out are searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), shown)) {
                return list.getChildAt(i);
            }
        }
        // The test fails when no row shows the text.
        throw new AssertionError("no row shows " + shown);
    }

    /**
     * Searches a view tree depth first, returning true at the first text view whose text contains
     * the given string.
     */
    private static boolean shows(View view, String shown) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        // A view that is neither a text view nor a group, such as an image, never matches.
        return false;
    }

    /** The browser's return to the app's redirect link, as the system routes it. */
    private JobMapActivity returnFromStripe(String link) {
        // The browsable category is what a link opened from a browser carries, so only activities
        // whose intent filters allow browser links can receive it.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager picks the target from the app's declared intent filters.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0);
        assertEquals(JobMapActivity.class.getName(), target.activityInfo.name);
        // A new map is started with the link as its launch intent, as the system would start it.
        JobMapActivity map = Robolectric.buildActivity(JobMapActivity.class, back).setup().get();
        settle();
        return map;
    }
}
