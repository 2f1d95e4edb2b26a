/*
 * Shows an animated launch screen and decides where the user goes next. On create it registers
 * crash reporting and starts two looping background slides. When online it seeds default skills
 * and categories, then either sends a user with no valid stored name to sign-up or runs a chain of
 * network calls for a returning user. The four boolean flags shared by makeRequest and
 * onConnectionSuccess record how far that chain has got, so each success sends the next request
 * and the last one opens the job map. Any error ends the chain and opens the sign-up screen.
 */
package com.quavorio.picklejobsltd.signup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.quavorio.picklejobsltd.BuildConfig;
import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PSignUpData;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.utils.ConnectivityHelper;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.SetupDB;
import com.urbanairship.google.PlayServicesUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;


public class SplashActivity extends PickleActivity implements VPAPIRequest.OnNetworkListener {
    private ImageView imAnimOne, imAnimTwo;
    /**
     * Step flags for the request chain; onConnectionSuccess tests them from isValidate down to
     * isAuthorise, so the most advanced flag that is set decides the branch.
     */
    private boolean isAuthorise = false, isPoll = false, isNotification = false, isValidate = false;
    /**
     * Static, so one adapter instance is shared by every SplashActivity.
     */
    private static DBAdapter dbAdapter = DBAdapter.getInstance();
    /**
     * Delay in milliseconds before the second image starts sliding.
     */
    private final int interval = 2000;
    private Handler handler = new Handler();
    /**
     * Slides imAnimTwo from its laid-out position to 1000 px to the left over 12 s and restarts
     * forever, so both images move leftward at the same speed.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            Animation animationTwo = new TranslateAnimation(0, -1000, 0, 0);
            animationTwo.setDuration(12000);
            animationTwo.setRepeatMode(TranslateAnimation.RESTART);
            animationTwo.setRepeatCount(Animation.INFINITE);
            imAnimTwo.startAnimation(animationTwo);
        }
    };
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkForCrashes();
        checkForUpdates();
        bindViews();
        // Without a connection no request is sent, and the activity stays on the splash screen
        // after the toast.
        if (ConnectivityHelper.isConnected(this)) {

            makeRequest();

        } else
            showToast(getString(R.string.common_no_internet_connection));
        PApplication.getInstance().sendAnalyticsAction(getResources().getString(R.string.app_launched));
        animateBackground();
        // Play Services error handling runs only when the Play Store is present on the device.
        if (PlayServicesUtils.isGooglePlayStoreAvailable()) {
            PlayServicesUtils.handleAnyPlayServicesError(SplashActivity.this);
        }

    }

    private void checkForCrashes() {
        CrashManager.register(this, getString(R.string.hockey_app_id));
    }

    private void checkForUpdates() {
        // Update checks are registered for every build flavor except liveFlavour.
        if (!BuildConfig.FLAVOR.equals("liveFlavour")) {
            UpdateManager.register(this, getString(R.string.hockey_app_id));
        }
    }

    private void bindViews() {
        imAnimOne = (ImageView) findViewById(R.id.imAnimOne);
        imAnimTwo = (ImageView) findViewById(R.id.imAnimTwo);
    }

    private void animateBackground() {
        // Moves imAnimOne from 1000 px right of its position back to it over 12 s, restarting
        // forever.
        Animation animationToLeft = new TranslateAnimation(1000, 0, 0, 0);
        animationToLeft.setDuration(12000);
        animationToLeft.setRepeatMode(TranslateAnimation.RESTART);
        animationToLeft.setRepeatCount(Animation.INFINITE);


        imAnimOne.startAnimation(animationToLeft);
        // Starts the second image's slide about 2 s after the first through the shared handler.
        handler.postAtTime(runnable, SystemClock.uptimeMillis() + interval);
        handler.postDelayed(runnable, interval);
    }

    private void makeRequest() {
        // Resets the middle step flags so the chain starts again from the verify step.
        isPoll = false;
        isNotification = false;
        // Default skills and job categories are seeded only when their tables return no rows, so
        // repeated launches don't add them again.
        if (dbAdapter.getDefaultSkills().getCount() == 0)
            SetupDB.setUpSkills();
        if (dbAdapter.getDefaultCategory().getCount() == 0)
            SetupDB.setupJobCategory();
        // A stored user name that passes isValid marks a returning user whose details are sent for
        // verification; otherwise the user goes to sign-up.
        if (isValid(Preferences.getUserName())) {
            isAuthorise = true;
            try {
                // If the package lookup fails, versionCode keeps its current value, which is 0 on
                // a fresh instance, and that value is still sent.
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The JSON body carries the stored verify email, full name, validation code and this
            // build's versionCode; its success enters onConnectionSuccess with only isAuthorise
            // set.
            new VPAPIRequest(this, null).execute((new APIData(PickleAPI.verifyUser(Preferences.getUserName()),
                    GSON().toJson(new PSignUpData(Preferences.getVERIFY_EMAIL(), Preferences.getUserFullName(),
                            Preferences.getValidationCode(), versionCode)).toString(), EHttp.POST,
                    this, ERequest.REQUEST_SIGNUP_VERIFY_USER, true)));
        } else {
            // Logs a login event tagged as a returning user before handing over to sign-up.
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put(getResources().getString(R.string.returning_user),
                    getResources().getString(R.string.value_yes));
            PApplication.getInstance().sendAnalyticsAction(getResources().getString(R.string.login), parameters);

            // finish removes the splash screen from the back stack, so Back does not return here.
            startActivity(new Intent(this, SignUpActivity.class));
            finish();

        }
    }

    @Override
    public void onConnectionSuccess(Response response) {
        // Trace for a returning user: verify succeeds with only isAuthorise set, so poll jobs is
        // sent and isPoll set; poll succeeds, so isPoll is cleared, isNotification set and global
        // notifications fetched; that succeeds, so isValidate is set and stored job IDs are sent
        // for validation; that succeeds and the job map opens.
        if (isValidate) {
            startJobMapActivity();
            finish();
        } else if (isNotification) {
            isValidate = true;
            HashMap<String, ArrayList<Integer>> jobIDs = new HashMap<>();
            // The body is a one-entry map from the key_jobids string to the IDs of jobs held in
            // the local database.
            jobIDs.put(getString(R.string.key_jobids), dbAdapter.getJob().getJobIDs());
            new VPAPIRequest(this, null).execute((new APIData(PickleAPI.validateJobs(), GSON().toJson(jobIDs), EHttp.POST,
                    this, ERequest.REQUEST_JOB_VALIDATE, true)));
        } else if (isPoll) {
            isPoll = false;
            isNotification = true;
            Request.getInstance().pGlobalNotificationsRequest(this, null, this);
        } else if (isAuthorise) {
            isPoll = true;

            if (isPoll) {
                new VPAPIRequest(this, null).execute((new APIData(PickleAPI.pollJobs(), null, EHttp.GET,
                        this, ERequest.REQUEST_POLL_JOBS, true)));
            }
            Preferences.setLastPollDate(Preferences.getLastPollDate());
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {
        super.onError(errorCode);
        switch (errorCode.getRequest()) {

            default:
                break;

        }

        Intent signup = new Intent(this, SignUpActivity.class);

        // A 418 status adds the REVALIDATE extra; every other error opens sign-up without it.
        if (errorCode.getCode() == 418) {
            signup.putExtra(Key.REVALIDATE, true);
        }
        startActivity(signup);
        finish();
    }


}
