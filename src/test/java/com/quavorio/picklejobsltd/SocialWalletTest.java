/*
 * Drives the app end to end under Robolectric: each test signs users up through the real screens,
 * taps views and dialogs, lets the main looper run, then checks the screens and the user records
 * kept by the test server's Store. It covers social linking, sharing a job to each network, the
 * daily Twitter promotion, paying for verification and the wallet's receipts. assignedJob sets
 * owner, fixer and jobId, so any test that reads those fields must call it first; resume switches
 * the signed-in user back to one of them. share and tweet act on whichever dialog is newest, and
 * pause advances the clock so that posted work and animations finish between taps.
 */
package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.PProfile;
import com.quavorio.picklejobsltd.model.PReceipt;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.profile.LearnMoreActivity;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.profile.PurchaseActivity;
import com.quavorio.picklejobsltd.profile.SocialMediaActivity;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.signup.SplashActivity;
import com.quavorio.picklejobsltd.wallet.MyWalletActivity;
import com.quavorio.picklejobsltd.wallet.WalletAdapter;

import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Store;
import winterwell.jtwitter.Twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class SocialWalletTest extends AppTestCase {

    /** The job's owner and its fixer, after assignedJob; and the job. */
    private Account owner, fixer;
    private int jobId;

    @Test
    public void j31_linkFacebookAndTwitterThenUnlinkFacebook() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        // a new user, still without a picture, is sent to the profile
        ProfileActivity profile = next(map, ProfileActivity.class);

        SocialMediaActivity social = openSocial(profile);
        social.findViewById(R.id.btnFacebook).performClick();
        social.findViewById(R.id.btnTwitter).performClick();
        social.findViewById(R.id.imSubmit).performClick();
        waitFor(social::isFinishing);
        // The profile is given the finished social screen's result before the store and the
        // logged-in user are checked.
        returnResult(social, profile);

        // The same record object is asserted on again after the second submit, without being
        // looked up anew.
        Store.User ann = server.store().user(account().username);
        assertNotNull(ann.facebook);
        assertNotNull(ann.twitter);
        assertEquals(ann.facebook, UserService.getLoggedInUser().getFacebook());

        withPhoto(map);
        social = openSocial(profile);
        // Tapping Facebook while it is linked unlinks it; Twitter is left as it was this time.
        social.findViewById(R.id.btnFacebook).performClick();
        social.findViewById(R.id.imSubmit).performClick();
        waitFor(social::isFinishing);
        returnResult(social, profile);

        assertNull(ann.facebook);
        assertNotNull(ann.twitter);
        assertNull(UserService.getLoggedInUser().getFacebook());
        ImageView facebook = profile.findViewById(R.id.imFacebook), twitter = profile.findViewById(R.id.imTwitter);
        // The profile's icons follow the links, checked by the resource each drawable was created
        // from: Facebook shows its off icon, Twitter its on icon.
        assertEquals(R.drawable.ico_fb_off, shadowOf(facebook.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ico_twitter_on, shadowOf(twitter.getDrawable()).getCreatedFromResId());

        // a turned-down Twitter sign-in unlinks Twitter
        System.setProperty("stub.twitter.user", "");
        // The property is cleared in finally, so a failing assert in this block cannot leave the
        // stubbed sign-in changed for later tests.
        try {
            social = openSocial(profile);
            social.findViewById(R.id.btnTwitter).performClick();
            // Before submitting, the Twitter button already offers linking again.
            assertEquals("Link Twitter", ((Button) social.findViewById(R.id.btnTwitter)).getText().toString());
            social.findViewById(R.id.imSubmit).performClick();
            waitFor(social::isFinishing);
        } finally {
            System.clearProperty("stub.twitter.user");
        }
        assertNull(ann.twitter);
    }

    @Test
    public void j32_shareAJobToTwitterAnAcceptanceBySmsAndACompletionToFacebook() {
        // Both publish lists are static, so they are emptied first; index 0 then means this test's
        // first post.
        Twitter.published.clear();
        SimpleFacebook.published.clear();
        JobMapActivity map = assignedJob(20f);
        // Only active jobs are shown, and after a pause the assigned job's pin is on the map and
        // can be tapped.
        filter(map, R.id.btnActive);
        pause();
        pin(map, jobId).performClick();
        pause();
        // In the share list, position 1 is Twitter here, position 2 gives the SMS intent below and
        // position 0 Facebook, as the three shares in this test show.
        share(R.id.imShare, 1);
        tweet();
        assertEquals(map.getString(R.string.share_job_twitter), Twitter.published.get(0).text);

        // The fixer is signed back in and shares the accepted job by SMS; the text travels in the
        // sms_body extra of a SENDTO intent.
        map = resume(fixer);
        filter(map, R.id.btnActive);
        pause();
        share(R.id.imShare, 2);
        Intent sms = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(map.getString(R.string.share_job_accepted_facebook), sms.getStringExtra("sms_body"));

        map = resume(owner);
        // Once the owner pays, the completion post names the £20.00 price passed to assignedJob.
        payJob(map, jobId);
        filter(map, R.id.btnActive);
        pause();
        share(R.id.imShare, 0);
        assertEquals("I just got a job done on Pickle Jobs for \u00a320.00.", SimpleFacebook.published.get(0).getName());
    }

    @Test
    public void j32_fixerForTheDayEntersOnlyWhenTheTweetIsPosted() {
        Twitter.published.clear();
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        assertTrue(tweetForTheDay());
        assertEquals(1, Twitter.published.size());
        // the next day, the same tweet again: Twitter refuses the repetition, the popup stays
        map.getSharedPreferences("PROMOTIONS", 0).edit().putLong("TIMESTAMP", 0).commit();
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        next(splash, JobMapActivity.class);
        // The stub Twitter refuses the repeated text, so the popup stays attached and the
        // published count stays at 1.
        assertFalse(tweetForTheDay());
        assertEquals(1, Twitter.published.size());
    }

    /** Shares the fixer-for-the-day popup to Twitter as it stands; tells whether it closed (entered). */
    private boolean tweetForTheDay() {
        settle();
        pause();
        // The popup is found through its ignore button and held, so that its attachment can be
        // checked once the share is done.
        View popup = window(R.id.btnIngoreFixerForTheDay);
        share(R.id.imShare, 1);
        tweet();
        settle();
        // A detached popup means the share closed it, which counts as entering.
        return !popup.isAttachedToWindow();
    }

    @Test
    public void j34_getVerifiedIsRefusedWhileStripeAnswersUnpaid() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        map.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = next(map, ProfileActivity.class);
        profile.findViewById(R.id.btnGetVerified).performClick();
        // Learn more is one branch of the get-verified dialog; the purchase path is then opened
        // again from the profile.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnLearnMore).performClick();
        next(profile, LearnMoreActivity.class);

        PurchaseActivity purchase = openPurchase(profile);
        // The contact name is left empty, so Done shows the invalid-details toast and the card
        // form never appears.
        fill(purchase, "Ann's Fixes", "annsfixes.example", "ann@example.com", "07700900123", "");
        purchase.findViewById(R.id.imDone).performClick();
        assertEquals(purchase.getString(R.string.purchase_invalid_details), ShadowToast.getTextOfLatestToast());
        assertNull(window(R.id.edtCardNumber));

        setText(purchase, R.id.edtContactName, "Ann Smith");
        purchase.findViewById(R.id.imDone).performClick();
        // With no expiry typed, Make payment is refused with the invalid-expiry toast.
        typeCard("");
        window(R.id.btnMakePayment).performClick();
        assertEquals(purchase.getString(R.string.stripe_invalid_expiry_date), ShadowToast.getTextOfLatestToast());
        // the month entered at once, as an autofill does
        ((EditText) window(R.id.edtExpiry)).setText("12");
        // Setting the two month digits at once still adds the slash, giving "12/"; after that only
        // the two year digits are typed.
        assertEquals("12/", ((EditText) window(R.id.edtExpiry)).getText().toString());
        type(window(R.id.edtExpiry), expiry().substring(2));
        window(R.id.btnMakePayment).performClick();
        // With the default Stripe answer the error toast arrives, the server does not mark
        // verification pending, and the purchase screen stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("No payment can be taken"));
        assertFalse(server.store().user(account().username).pendingVerification);
        assertFalse(purchase.isFinishing());
    }

    @Test
    @Config(shadows = PaidStripe.class, instrumentedPackages = "com.stripe.android")
    public void j34_getVerifiedWithAPaidCardLeavesVerificationPending() {
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        map.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = next(map, ProfileActivity.class);
        PurchaseActivity purchase = openPurchase(profile);
        fill(purchase, "Ann's Fixes", "annsfixes.example", "ann@example.com", "07700900123", "Ann Smith");
        purchase.findViewById(R.id.imDone).performClick();
        typeCard(expiry());
        window(R.id.btnMakePayment).performClick();
        waitFor(purchase::isFinishing);
        returnResult(purchase, profile);

        Store.User ann = server.store().user(account().username);
        // The server marks verification pending and keeps the company name from the form and the
        // card token.
        assertTrue(ann.pendingVerification);
        assertEquals("Ann's Fixes", ann.companyDetails.get("companyName").getAsString());
        assertEquals("tok_4242", ann.companyDetails.get("cardToken").getAsString());
        // Get verified is hidden both on the profile that received the result and on one opened
        // afresh.
        assertEquals(View.GONE, profile.findViewById(R.id.btnGetVerified).getVisibility());
        map.findViewById(R.id.btnProfile).performClick();
        profile = next(map, ProfileActivity.class);
        assertEquals(View.GONE, profile.findViewById(R.id.btnGetVerified).getVisibility());
    }

    @Test
    public void j35_walletTotalsReceiptAndItsEmailedSnapshot() throws Exception {
        JobMapActivity map = assignedJob(20f);
        payJob(map, jobId);
        map.findViewById(R.id.btnWallet).performClick();
        MyWalletActivity wallet = next(map, MyWalletActivity.class);
        ListView list = wallet.findViewById(R.id.listPayments);
        // The list fills only after the wallet's request returns, so the test waits for the single
        // row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The owner's spent total is £22.00 for a £20 job, the same amount the receipt shows as
        // paid; the owner's earnings stay at zero.
        assertEquals("\u00a322.00", ((TextView) wallet.findViewById(R.id.txtTotalSpent)).getText().toString());
        assertEquals("\u00a30.00", ((TextView) wallet.findViewById(R.id.txtTotalEarnings)).getText().toString());

        shadowOf(list).performItemClick(0);
        pause();
        assertEquals("Bob completed your job", ((TextView) window(R.id.lblName)).getText().toString());
        assertEquals("Paid \u00a322.00 with card ending 4242", ((TextView) window(R.id.lblCardDetails)).getText().toString());
        window(R.id.btnEmailReceipt).performClick();
        // The receipt goes out as a chooser whose EXTRA_INTENT is the email, and the email's
        // stream is the image saved in the cache.
        Intent chooser = shadowOf(wallet).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri png = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The snapshot file is named RE_ plus the job id, so job 7 would give RE_7.png in the
        // cache directory.
        byte[] cached = Files.readAllBytes(new File(wallet.getCacheDir(), "RE_" + jobId + ".png").toPath());
        assertTrue(cached.length > 0);
        // read through the app's provider (left open: closing it here needs java.io opened to Robolectric)
        assertArrayEquals(cached, wallet.getContentResolver().openInputStream(png).readAllBytes());
        // An encoded "../" path that reaches toward the shared preferences file is refused with
        // FileNotFoundException instead of being served.
        assertThrows(FileNotFoundException.class, () -> wallet.getContentResolver().openInputStream(
                Uri.parse("content://com.quavorio.picklejobsltd.utils/..%2Fshared_prefs%2FPROMOTIONS.xml")));

        map = resume(fixer);
        map.findViewById(R.id.btnWallet).performClick();
        MyWalletActivity fixerWallet = next(map, MyWalletActivity.class);
        waitFor(() -> ((ListView) fixerWallet.findViewById(R.id.listPayments)).getAdapter().getCount() == 1);
        // The fixer earns the £20.00 price, while the owner was charged £22.00.
        assertEquals("\u00a320.00", ((TextView) fixerWallet.findViewById(R.id.txtTotalEarnings)).getText().toString());
        // the fixer's row shows what the amount he received was converted to
        ListView rows = fixerWallet.findViewById(R.id.listPayments);
        // A copy of the fixer's receipt is built with "€23.00" as the converted amount and the
        // fourth field null; every other field comes from the original.
        PReceipt paid = (PReceipt) rows.getAdapter().getItem(0);
        PReceipt converted = new PReceipt(paid.getPaidAmount(), paid.getReceivedAmount(), paid.getCardEnding(), null,
                "\u20ac23.00", paid.getDatePaid(), paid.getJob(), paid.getReceiverFee(), paid.getPayerFee());
        // The row is rendered directly by a new WalletAdapter over the single copied receipt,
        // outside the list.
        View row = new WalletAdapter(fixerWallet, new ArrayList<>(List.of(converted))).getView(0, null, rows);
        assertEquals("Converted to \u20ac23.00", text(row, R.id.lblConvertedAmount));
    }

    /**
     * Set-up through the app's own requests: the owner posts a job at the price, the fixer
     * accepts it, the owner assigns it to the fixer. Returns the owner's map.
     */
    private JobMapActivity assignedJob(float price) {
        server.store().promotionActive = false;
        JobMapActivity map = signUp("Ann Smith", "07700900123", "ann@example.com");
        withPhoto(map);
        owner = account();
        jobId = postJob(map, "Fix a tap", price, false, false);
        // Logging out lets the next signUp create a second user, Bob, on the same device.
        UserService.logout();
        JobMapActivity fixerMap = signUp("Bob Jones", "07700900456", "bob@example.com");
        withPhoto(fixerMap);
        fixer = account();
        // The fixer's map is left to settle before acceptJob looks for the owner's job.
        settle();
        acceptJob(fixerMap, jobId);
        // resume signs the owner back in and returns the map, where the fixer is picked by
        // username.
        JobMapActivity ownerMap = resume(owner);
        chooseCandidate(ownerMap, jobId, fixer.username);
        return ownerMap;
    }

    /** Taps the share button of the shown popup and picks the network at that position. */
    private void share(int button, int network) {
        window(button).performClick();
        // clickOnItem picks by position in the latest dialog, so the share list must be the newest
        // dialog on screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(network);
    }

    /** Sends the tweet as the Twitter dialog shows it. */
    private void tweet() {
        // The positive button posts the text the dialog holds, and the pause lets the post and its
        // answer finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pause();
    }

    private PurchaseActivity openPurchase(ProfileActivity profile) {
        profile.findViewById(R.id.btnGetVerified).performClick();
        // Purchase is the other button of the same get-verified dialog that holds Learn more.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnPurchase).performClick();
        return next(profile, PurchaseActivity.class);
    }

    private void fill(PurchaseActivity purchase, String company, String website, String email, String phone,
            String contact) {
        setText(purchase, R.id.edtCompanyName, company);
        setText(purchase, R.id.edtWebsite, website);
        setText(purchase, R.id.edtEmail, email);
        setText(purchase, R.id.edtPhoneNumber, phone);
        setText(purchase, R.id.edtContactName, contact);
    }

    /** Types a good Visa card, key by key, into the card form: number, expiry (as given) and CVV. */
    private void typeCard(String expiry) {
        // The card number field exists only after the purchase form has been accepted.
        EditText number = (EditText) window(R.id.edtCardNumber);
        // the card form's window shown, so that its slide to the expiry and CVV fields plays
        ((ViewRootImpl) number.getRootView().getParent()).dispatchAppVisibility(true);
        // Each field is typed key by key; the pause lets the form move on from the number before
        // the expiry is typed.
        type(number, "4242424242424242");
        pause();
        type(window(R.id.edtExpiry), expiry);
        type(window(R.id.edtCVV), "123");
    }

    /** December, two years on, as typed: "12yy". */
    private static String expiry() {
        // Month 12 is followed by the last two digits of the year two years on, zero-padded: a
        // year ending in 98 gives (98 + 2) % 100 = 0, so the result is "1200".
        return String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);
    }

    /** Set-up: gives the signed-in user a profile photo, as the profile screen's Done would. */
    private void withPhoto(Activity activity) {
        // A blank 8 by 8 bitmap serves as the photo; it is Base64-encoded into the profile body,
        // and the current name is kept.
        String photo = CommonService.getBase64EncodedProfileString(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        String body = new Gson().toJson(new PProfile(UserService.getLoggedInUser().getName(), photo, null, null));
        // call passes the listener l to the update request, which is sent through the app's
        // VPAPIRequest as the profile screen's Done would send it.
        call(activity, l -> new VPAPIRequest(activity, null).execute(new APIData(PickleAPI.updateProfile(), body,
                EHttp.POST, l, ERequest.REQUEST_USER_UPDATE, true)));
    }

    private SocialMediaActivity openSocial(ProfileActivity profile) {
        // The social screen is opened from the profile and returned once it has started.
        profile.findViewById(R.id.btnSocialMedia).performClick();
        return next(profile, SocialMediaActivity.class);
    }

    /** Lets a second pass on the main looper's clock: animations run, posted work is done. */
    private void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
