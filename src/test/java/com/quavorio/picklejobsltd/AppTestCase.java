package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.model.PPostJob;
import com.quavorio.picklejobsltd.model.StripeDetails;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.signup.SignUpActivity;
import com.quavorio.picklejobsltd.signup.SplashActivity;
import com.quavorio.picklejobsltd.utils.DateFormatter;
import com.quavorio.picklejobsltd.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.PickleServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher activity against the backend replacement, which listens where
 * R.string.pickle_api_url points (this machine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected PickleServer server;

    @Before
    public void startServer() throws Exception {
        server = PickleServer.start(8089);
        // Each test starts from a fresh install: no stored user and no local data.
        UserService.logout();
        setLocation(51.5074, -0.1278);
        ShownWindows.install();
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** The launcher intent, as the home screen sends it. */
    protected SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** A user of this app, as the device keeps it after verification. */
    protected static class Account {
        public String username, password, code, name, email;
    }

    /** Signs up and verifies through the sign-up screen from the app's start; ends on the map. */
    protected JobMapActivity signUp(String name, String phone, String email) {
        SignUpActivity signUp = next(launch(), SignUpActivity.class);
        fillSignUp(signUp, name, phone, email);
        signUp.findViewById(R.id.btnDone).performClick();
        String digits = phone.startsWith("0") ? phone.substring(1) : phone;
        waitFor(() -> server.store().lastCode(digits) != null
                && signUp.findViewById(R.id.relVerifyAccount).getVisibility() == View.VISIBLE);
        return verify(signUp, server.store().lastCode(digits));
    }

    /** The signed-in user's stored details. */
    protected Account account() {
        Account account = new Account();
        account.username = Preferences.getUserName();
        account.password = Preferences.getPassword();
        account.code = Preferences.getValidationCode();
        account.name = Preferences.getUserFullName();
        account.email = Preferences.getVERIFY_EMAIL();
        return account;
    }

    /**
     * Starts the app as the given user's own device would: only its stored details, no local data,
     * then the splash chain to the map.
     */
    protected JobMapActivity resume(Account account) {
        settle();
        UserService.logout();
        Preferences.setUserCredentials(account.username, account.password);
        Preferences.setValidationCode(account.code);
        Preferences.setUserFullName(account.name);
        Preferences.setVERIFY_EMAIL(account.email);
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        return next(splash, JobMapActivity.class);
    }

    /**
     * Sends a request through the app's own client as the signed-in user and waits for its answer,
     * which the app has parsed into its database by then. Used to set up what a test starts from.
     */
    protected Response call(Activity context, Consumer<VPAPIRequest.OnNetworkListener> request) {
        Response[] answer = new Response[1];
        ErrorCode[] error = new ErrorCode[1];
        request.accept(new VPAPIRequest.OnNetworkListener() {
            @Override
            public void onConnectionSuccess(Response response) {
                answer[0] = response;
            }

            @Override
            public void onError(ErrorCode errorCode) {
                error[0] = errorCode;
            }
        });
        waitFor(() -> answer[0] != null || error[0] != null);
        assertTrue("request failed: " + (error[0] == null ? "" : error[0].getCode()), answer[0] != null);
        return answer[0];
    }

    /** Posts a job near the device as the signed-in user, due in two days; returns its id. */
    protected int postJob(Activity context, String title, float price, boolean canNegotiate, boolean isPrivate) {
        String due = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
        PPostJob job = new PPostJob("1 High Street, London", true, canNegotiate, 0, due, title + " description",
                isPrivate, 51.5080, -0.1280, title, price, 0f, false);
        return Integer.parseInt(call(context, l -> Request.getInstance().pPostJobRequest(context, job, l)).getMessage());
    }

    /** The device's position, as its location providers report it. */
    protected void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from.getClass().getSimpleName(), intent != null);
        assertTrue("started " + intent.getComponent().getClassName(),
                expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Lets the requests sent so far, and those their answers send, finish on the main thread. */
    protected void settle() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                done.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets requests run and their answers reach the main thread until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Helpers shared by the test classes.

    // texts and fields

    /** The text of the TextView (or button) with this id. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Puts the text into the field at once (no key by key typing). */
    protected static void setText(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void setText(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Types the text a key at a time, as a keyboard does. */
    protected static void type(View field, String keys) {
        for (char key : keys.toCharArray()) {
            ((EditText) field).append(String.valueOf(key));
        }
    }

    /** Fills the sign-up form's name, phone and email (the recovery screen has the same form). */
    protected static void fillSignUp(Activity form, String name, String phone, String email) {
        setText(form, R.id.lblName, name);
        setText(form, R.id.edtPhoneNumber, phone);
        setText(form, R.id.edtEmail, email);
    }

    /** Enters the verification code on the sign-up screen's verify panel; returns the map it opens. */
    protected JobMapActivity verify(SignUpActivity signUp, String code) {
        setText(signUp, R.id.edtVerificationCode, code);
        signUp.findViewById(R.id.btnVerifyAccount).performClick();
        waitFor(signUp::isFinishing);
        return next(signUp, JobMapActivity.class);
    }

    // started screens

    /**
     * The newest intent the app started for this screen (class name) or with this action; newer
     * ones of other kinds are skipped and taken off the list. Null when there is none.
     */
    protected static Intent started(Activity from, String classOrAction) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(intent.getAction()) || intent.getComponent() != null
                    && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits until the activity starts the expected one, then starts it. */
    protected <T extends Activity> T opens(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && expected.getName()
                .equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return next(from, expected);
    }

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    protected static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    // windows over the screens (popups, dialogs)

    /** The window shown on top of the others that holds a view with this id (a popup over the map). */
    protected View popup(int id) {
        settle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i);
            }
        }
        throw new AssertionError("no window shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** The shown view with this id in the topmost window that has one (popups included), or null. */
    protected static View window(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View view = windows.getRootView(names[i]).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    // the map

    protected static View mapView(JobMapActivity map) {
        return map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The job's pin on the map; null while the map does not show it. */
    protected static View pin(JobMapActivity map, int jobId) {
        return mapView(map).findViewWithTag(String.valueOf(jobId));
    }

    /** Picks a job type and ticks category rows in the map's filter, then closes it. */
    protected void filter(JobMapActivity map, int type, int... categoryRows) {
        map.findViewById(R.id.btnFilter).performClick();
        View filter = popup(type);
        filter.findViewById(type).performClick();
        ListView categories = filter.findViewById(R.id.lJobTypes);
        for (int row : categoryRows) {
            categories.getChildAt(row).findViewById(R.id.checkSkill).performClick();
        }
        filter.findViewById(R.id.btnClose).performClick();
        settle();
    }

    /** Taps the job's pin; returns the card that opens. */
    protected View card(JobMapActivity map, int jobId) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> pin(map, jobId) != null);
        pin(map, jobId).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Forgets when the app last checked today's promotions, as on the next day. (Preferences keeps
     * them apart from what a logout clears.)
     */
    protected static void newDay() {
        try {
            Field promotions = Preferences.class.getDeclaredField("promotionPreferences");
            promotions.setAccessible(true);
            ((SharedPreferences) promotions.get(null)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // pickers

    /** Turns the six wheels of the open price picker to the price (under 10000) and taps its Done. */
    protected static void pickPrice(double price) {
        String digits = String.format(Locale.ROOT, "%07.2f", price).replace(".", "");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        int[] wheels = {R.id.thousandPicker, R.id.hundredPicker, R.id.tenPicker, R.id.onePicker,
                R.id.decimalOnePicker, R.id.decimalTwoPicker};
        for (int i = 0; i < wheels.length; i++) {
            ((NumberPicker) picker.findViewById(wheels[i])).setValue(digits.charAt(i) - '0');
        }
        picker.findViewById(R.id.btnDone).performClick();
    }

    /** Sets the open date picker to the day some days ahead (the time as it stands) and taps its Done. */
    protected static void pickDate(int days) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btnDone).performClick();
    }

    // set-up through the app's own requests, as the signed-in user

    /** What the app's requests about a job carry. */
    protected static Extra extra(int jobId) {
        Extra extra = new Extra();
        extra.setJobID(jobId);
        return extra;
    }

    /** The user takes the job at its price. */
    protected void acceptJob(Activity context, int jobId) {
        call(context, l -> Request.getInstance().pAcceptJobRequest(jobId, context, l, extra(jobId)));
    }

    /** The user offers another price on the job, to be done some days from now. */
    protected void offer(Activity context, int jobId, String price, int days) {
        String date = DateFormatter.getUtcDateString(new Date(System.currentTimeMillis() + days * 86400000L));
        String body = "{\"price\":\"" + price + "\",\"dateAvailable\":\"" + date + "\"}";
        call(context, l -> new VPAPIRequest(context, null).execute(new APIData(PickleAPI.postOrGetNegotiation(jobId),
                body, EHttp.PUT, l, ERequest.REQUEST_JOB_NEGOTIATION_SUBMIT, true, extra(jobId))));
    }

    /** The job's owner chooses the candidate. */
    protected void chooseCandidate(Activity context, int jobId, String username) {
        call(context, l -> Request.getInstance().pAcceptJobCandidateRequest(
                PickleAPI.getAcceptJobCandidate(jobId, username), context, l, extra(jobId)));
    }

    /** The job's owner pays for it with a card token. */
    protected void payJob(Activity context, int jobId) {
        call(context, l -> Request.getInstance().pJobFinishedPaymentRequest(jobId, context,
                "{\"cardToken\":\"tok_4242\"}", l, null));
    }

    /** The user rates the other side of the job, as stored on the device. */
    protected void rate(Activity context, int jobId, int stars) {
        PJob job = DBAdapter.getInstance().getJob().getJobInfoWithUser(jobId);
        call(context, l -> Request.getInstance().pRateUserRequest(job, stars, context, l, extra(jobId)));
    }

    /** Links the user's Stripe account through the token exchange, as the browser's return does. */
    protected void linkStripe(Activity context) {
        StripeDetails details = call(context, l -> Request.getInstance().pStripeAuthorizeUserRequest(context,
                "ac_" + Preferences.getUserName(), l)).getStripeDetails();
        call(context, l -> Request.getInstance().pUpdateStripeUserRequest(context, details, l));
    }
}
