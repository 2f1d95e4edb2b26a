/*
 * Robolectric journey tests of the account flows: sign-up and code checks, resending a code,
 * returning starts, recovery on a new device, the info screens and logout. Each test drives real
 * screens through AppTestCase helpers and checks the results against the server store, the stored
 * preferences and the logged-in user.
 */
package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.EJobStatus;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.PProfile;
import com.quavorio.picklejobsltd.model.requests.UserAuthenticate;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.profile.FAQSActivity;
import com.quavorio.picklejobsltd.profile.LearnMoreActivity;
import com.quavorio.picklejobsltd.profile.ProfileActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.signup.RecoveryActivity;
import com.quavorio.picklejobsltd.signup.SignUpActivity;
import com.quavorio.picklejobsltd.signup.SplashActivity;
import com.quavorio.picklejobsltd.signup.TermsConditions;
import com.quavorio.picklejobsltd.utils.Preferences;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * Ann's number as typed in most tests; code() looks up the latest code the store holds for it.
     */
    private static final String PHONE = "07700900123";

    /**
     * Invalid details keep sign-up from sending any code, and a wrong verification code leaves the
     * user unverified.
     */
    @Test
    public void j2_badDetailsKeepSignUpBackAndWrongCodeShowsError() {
        SignUpActivity signUp = next(launch(), SignUpActivity.class);
        setText(signUp, R.id.lblName, "Ann Smith");
        setText(signUp, R.id.edtPhoneNumber, PHONE);
        // With the name and phone filled but no email, Done stays disabled.
        assertFalse(signUp.findViewById(R.id.btnDone).isEnabled());

        setText(signUp, R.id.edtEmail, "ann@example");
        signUp.findViewById(R.id.btnDone).performClick();
        assertEquals(signUp.getString(R.string.popup_invalid_email), ShadowToast.getTextOfLatestToast());
        setText(signUp, R.id.edtEmail, "ann@example.com");
        // The email is now valid, so only the seven-digit number can cause the phone-number toast.
        setText(signUp, R.id.edtPhoneNumber, "7700900");
        signUp.findViewById(R.id.btnDone).performClick();
        assertEquals(signUp.getString(R.string.popup_invalid_phone_number), ShadowToast.getTextOfLatestToast());
        // After settling, neither rejected attempt has made the store issue a code, whether for
        // PHONE or for the short number.
        settle();
        assertNull(code());
        assertNull(server.store().lastCode("7700900"));

        setText(signUp, R.id.edtPhoneNumber, PHONE);
        toVerifyPanel(signUp);
        // Picks a code sure to differ from the real one: 111111 if the real code happens to be
        // 000000, otherwise 000000.
        setText(signUp, R.id.edtVerificationCode, "000000".equals(code()) ? "111111" : "000000");
        signUp.findViewById(R.id.btnVerifyAccount).performClick();
        // The expected error is the resource format string with the support address filled in.
        String error = String.format(signUp.getString(R.string.error_invalid_validation_code), "support@mail.example");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open and stores no password.
        assertFalse(signUp.isFinishing());
        assertTrue(Preferences.getPassword().isEmpty());
    }

    /**
     * A resent code replaces the first one, and the new code verifies the account.
     */
    @Test
    public void j3_resentCodeVerifies() {
        SignUpActivity signUp = next(launch(), SignUpActivity.class);
        fillSignUp(signUp, "Ann Smith", PHONE, "ann@example.com");
        toVerifyPanel(signUp);
        String first = code();

        signUp.findViewById(R.id.btnReSend).performClick();
        // Waits until the store holds a code other than the first.
        waitFor(() -> !first.equals(code()));
        verify(signUp, code());

        // After verifying, the device's password equals the server's password for the stored
        // username.
        assertEquals(server.store().user(Preferences.getUserName()).password, Preferences.getPassword());
    }

    /**
     * A returning user's start passes the startup chain to the map and refreshes a job stored on
     * the device.
     */
    @Test
    public void j4_returningUserPassesTheChainToTheMap() {
        JobMapActivity bob = signUp("Bob Jones", "07700900999", "bob@example.com");
        int jobId = postJob(bob, "Paint fence", 20f, false, false);
        UserService.logout();
        JobMapActivity map = signUp("Ann Smith", PHONE, "ann@example.com");
        Account ann = account();
        // Bob's job is stored on Ann's device, as a shown job is; then it is cancelled on the server.
        call(map, l -> new VPAPIRequest(map, null).execute(new APIData(PickleAPI.updateJobInformation(jobId),
                null, EHttp.GET, l, ERequest.REQUEST_ADD_JOB_DETAIL, true)));
        // Edits the job while holding the store's monitor, so the change does not interleave with
        // other code that synchronises on the store.
        synchronized (server.store()) {
            server.store().job(jobId).status = Store.CANCELLED_BY_EMPLOYER;
        }

        // Ann starts the app again on the same device, which keeps its data.
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        next(splash, JobMapActivity.class);

        // The relaunch keeps Ann logged in and brings the stored job to the ordinal of
        // STATUS_CANCELLED_BY_EMPLOYER.
        assertEquals(ann.username, UserService.getLoggedInUser().getUsername());
        assertEquals(EJobStatus.STATUS_CANCELLED_BY_EMPLOYER.ordinal(),
                DBAdapter.getInstance().getJob().getJobInfo(jobId).getStatus());
    }

    /**
     * When the stored code is no longer valid at start, sign-up opens on the verify panel and
     * accepts the current code.
     */
    @Test
    public void j4_invalidCodeAtStartRevalidates() {
        JobMapActivity map = signUp("Ann Smith", PHONE, "ann@example.com");
        String oldCode = code();
        // The number is signed up again elsewhere, so the device's stored code is no longer valid.
        call(map, l -> Request.getInstance().pAuthenticateUser(map,
                new UserAuthenticate("Ann Smith", "+44", "7700900123", "ann@example.com", 1), l));
        // Authenticating the number again issues a new code, so the one kept on the device no
        // longer matches.
        assertNotEquals(oldCode, code());

        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        SignUpActivity signUp = next(splash, SignUpActivity.class);
        // Runs one second of the main looper so that delayed work on the sign-up screen is done
        // before the checks.
        shadowOf(signUp.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The screen is expected to be prefilled with the name and the number as it was sent with
        // +44, without the leading zero, and to show the verify panel with the authorise panel
        // gone.
        assertEquals("Ann Smith", text(signUp, R.id.lblName));
        assertEquals("7700900123", text(signUp, R.id.edtPhoneNumber));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.relVerifyAccount).getVisibility());
        assertEquals(View.GONE, signUp.findViewById(R.id.relAuthorise).getVisibility());
        verify(signUp, code());
    }

    /**
     * After a recovery email and password are set, an account can be recovered from a new device
     * with a new number. The username stays the same and the server's number changes.
     */
    @Test
    public void j5_recoverAccountOnANewDevice() {
        JobMapActivity map = signUp("Ann Smith", PHONE, "ann@example.com");
        Account ann = account();
        // Sets the recovery email and password on the server with a PUT.
        call(map, l -> new VPAPIRequest(map, null).execute(new APIData(PickleAPI.setupUserRecovery(),
                "{\"email\":\"ann.safe@example.com\",\"password\":\"s3cret\"}", EHttp.PUT, l,
                ERequest.REQUEST_USER_SETUP_RECOVERY, true)));
        UserService.logout();

        // The new device: the user first taps Done with a mistyped email, then recovers instead.
        SignUpActivity signUp = next(launch(), SignUpActivity.class);
        fillSignUp(signUp, "Ann Smith", "07700900456", "ann@");
        signUp.findViewById(R.id.btnDone).performClick();
        // The wrong password only brings the could-not-validate toast; the right one opens
        // RecoveryActivity.
        recover(signUp, "wrong");
        waitFor(() -> signUp.getString(R.string.error_could_not_validate_recovery)
                .equals(ShadowToast.getTextOfLatestToast()));
        recover(signUp, "s3cret");
        RecoveryActivity recovery = opens(signUp, RecoveryActivity.class);
        fillSignUp(recovery, "Ann Smith", "07700900456", "ann@example.com");
        recovery.findViewById(R.id.btnDone).performClick();
        // Waits until a code has been issued for the new number and the verify panel is showing.
        waitFor(() -> server.store().lastCode("7700900456") != null
                && recovery.findViewById(R.id.relVerifyAccount).getVisibility() == View.VISIBLE);
        setText(recovery, R.id.edtVerificationCode, server.store().lastCode("7700900456"));
        recovery.findViewById(R.id.btnVerifyAccount).performClick();
        waitFor(recovery::isFinishing);
        // Recovery must finish with RESULT_OK. That result is handed back to sign-up, which then
        // moves on to the map.
        assertEquals(Activity.RESULT_OK, shadowOf(recovery).getResultCode());
        returnResult(recovery, signUp);

        next(signUp, JobMapActivity.class);
        assertEquals(ann.username, UserService.getLoggedInUser().getUsername());
        // The device now holds the server's password for Ann's username, and the server has her
        // new number.
        assertEquals(server.store().user(ann.username).password, Preferences.getPassword());
        assertEquals("7700900456", server.store().user(ann.username).phoneNumber);
    }

    /**
     * Terms from sign-up, FAQs from the profile and Learn More from the Get Verified dialog each
     * show a known phrase within their text.
     */
    @Test
    public void j6_termsFaqsAndLearnMoreShowTheirTexts() {
        SignUpActivity signUp = next(launch(), SignUpActivity.class);
        signUp.findViewById(R.id.btnTerms).performClick();
        TermsConditions terms = next(signUp, TermsConditions.class);
        assertTrue(text(terms, R.id.lblTerms).contains("Terms & Conditions"));
        // Close must finish the terms screen.
        terms.findViewById(R.id.imClose).performClick();
        assertTrue(terms.isFinishing());

        JobMapActivity map = signUp("Ann Smith", PHONE, "ann@example.com");
        ProfileActivity profile = next(map, ProfileActivity.class);
        profile.findViewById(R.id.btnFaqs).performClick();
        FAQSActivity faqs = next(profile, FAQSActivity.class);
        assertTrue(text(faqs, R.id.lblFaqs).contains("How do I post a job?"));

        profile.findViewById(R.id.btnGetVerified).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLearnMore).performClick();
        LearnMoreActivity learnMore = next(profile, LearnMoreActivity.class);
        assertTrue(text(learnMore, R.id.lblVerificationProcess).contains("Verified users show a tick"));
    }

    /**
     * Logout ends the session on the server, clears the logged-in user and the stored username,
     * and returns through splash to sign-up.
     */
    @Test
    public void j7_logoutClearsTheDeviceAndReturnsToSignUp() {
        JobMapActivity map = signUp("Ann Smith", PHONE, "ann@example.com");
        Account ann = account();
        // A buddy made on the device has id 0; after the profile update the logged-in user holds
        // exactly one buddy.
        ArrayList<Buddy> buddies = new ArrayList<>(Arrays.asList(new Buddy(0, "Tom", "tom@example.com", "")));
        call(map, l -> new VPAPIRequest(map, null).execute(new APIData(PickleAPI.updateProfile(),
                new Gson().toJson(new PProfile("Ann Smith", null, null, buddies)), EHttp.POST, l,
                ERequest.REQUEST_USER_UPDATE, true)));
        assertEquals(1, UserService.getLoggedInUser().getBuddies().size());

        ProfileActivity profile = next(map, ProfileActivity.class);
        profile.findViewById(R.id.btnLogout).performClick();
        SplashActivity splash = opens(profile, SplashActivity.class);
        SignUpActivity signUp = next(splash, SignUpActivity.class);

        // The store marks Ann as logged out.
        assertFalse(server.store().user(ann.username).loggedIn);
        assertNull(UserService.getLoggedInUser());
        assertTrue(Preferences.getUserName().isEmpty());
        // The next user of this device starts with none of Ann's data.
        signUp.finish();
        signUp("Bob Jones", "07700900999", "bob@example.com");
        // Bob, signing up on the same device, starts with an empty buddy list.
        assertEquals(0, UserService.getLoggedInUser().getBuddies().size());
    }

    /** Types the recovery email and the password into the recovery dialog; Done is ready only then. */
    private static void recover(SignUpActivity signUp, String password) {
        signUp.findViewById(R.id.btnRecoverDetails).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        setText(dialog, R.id.edtEmailAddress, "ann.safe@example.com");
        assertFalse(dialog.findViewById(R.id.imDone).isEnabled());
        setText(dialog, R.id.edtPassword, password);
        dialog.findViewById(R.id.imDone).performClick();
    }

    /**
     * Taps Done, then waits until the store has a code for PHONE and the verify panel is visible,
     * and hands back the same activity.
     */
    private SignUpActivity toVerifyPanel(SignUpActivity signUp) {
        signUp.findViewById(R.id.btnDone).performClick();
        waitFor(() -> code() != null && signUp.findViewById(R.id.relVerifyAccount).getVisibility() == View.VISIBLE);
        return signUp;
    }

    /**
     * The latest code the store issued for PHONE, or null if none has been issued.
     */
    private String code() {
        return server.store().lastCode(PHONE);
    }
}
