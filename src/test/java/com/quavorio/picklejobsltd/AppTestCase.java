package com.quavorio.picklejobsltd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PPostJob;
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

import java.util.Date;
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
        ((EditText) signUp.findViewById(R.id.lblName)).setText(name);
        ((EditText) signUp.findViewById(R.id.edtPhoneNumber)).setText(phone);
        ((EditText) signUp.findViewById(R.id.edtEmail)).setText(email);
        signUp.findViewById(R.id.btnDone).performClick();
        String digits = phone.startsWith("0") ? phone.substring(1) : phone;
        waitFor(() -> server.store().lastCode(digits) != null
                && signUp.findViewById(R.id.relVerifyAccount).getVisibility() == View.VISIBLE);
        ((EditText) signUp.findViewById(R.id.edtVerificationCode)).setText(server.store().lastCode(digits));
        signUp.findViewById(R.id.btnVerifyAccount).performClick();
        waitFor(signUp::isFinishing);
        return next(signUp, JobMapActivity.class);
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
}
