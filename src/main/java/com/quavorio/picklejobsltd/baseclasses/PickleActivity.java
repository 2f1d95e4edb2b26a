package com.quavorio.picklejobsltd.baseclasses;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.job.JobInfoActivity;
import com.quavorio.picklejobsltd.job.JobMapActivity;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PJob;
import com.quavorio.picklejobsltd.negotiations.CandidatesActivity;
import com.quavorio.picklejobsltd.negotiations.EmployerNegotiationActivity;
import com.quavorio.picklejobsltd.negotiations.UserNegotiationActivity;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.profile.ProfileRatingActivity;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.signup.RecoveryActivity;
import com.quavorio.picklejobsltd.utils.Constants;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.UIUtils;
import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;

/**
 * Base of the app's screens: request results, toasts, checks and the screen changes that several
 * screens share. It is a support FragmentActivity so that the map screen (PickleFragmentActivity)
 * can share all of it.
 */
public abstract class PickleActivity extends FragmentActivity implements VPAPIRequest.OnNetworkListener {

    protected VPAPIRequest.OnNetworkListener onNetworkListener = this;
    protected DBAdapter dbAdapter = DBAdapter.getInstance();

    /**
     * Nothing to do for a success here; screens handle their own requests.
     */
    @Override
    public void onConnectionSuccess(Response response) {

    }

    /**
     * Shows why the request failed.
     */
    @Override
    public void onError(ErrorCode errorCode) {
        showErrorMessage(errorCode.getCode(), errorCode.getDeveloperMessage());
    }

    protected DBAdapter DB() {
        return DBAdapter.getInstance();
    }

    protected Gson GSON() {
        return new Gson();
    }

    /**
     * Only null and "" are rejected.
     */
    protected boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void showErrorMessage(int code, String message) {
        PApplication.showErrorMessage(code, message);
    }

    public SimpleFacebook getSimpleFacebook() {
        return SimpleFacebook.getInstance(this);
    }

    /**
     * Anchor for popup windows shown over the screen.
     */
    protected View getCurrentParent() {
        return findViewById(android.R.id.content);
    }

    protected void setButtonBackground(Button button, int drawableId) {
        UIUtils.setBackgroundForButton(button, drawableId);
    }

    protected void setImageButtonBackground(ImageButton button, int drawableId) {
        UIUtils.setBackgroundForView(button, drawableId);
    }

    /**
     * Opens the map as a plain start, not as the return from Stripe Connect.
     */
    protected void startJobMapActivity() {
        Intent map = new Intent(this, JobMapActivity.class);
        map.putExtra(Key.IS_INTENT_FILTER, false);
        startActivity(map);
    }

    /**
     * The result comes back under RecoveryActivity.REQUEST_CODE.
     */
    protected void startRecoveryActivity(String email) {
        Intent recovery = new Intent(this, RecoveryActivity.class);
        recovery.putExtra(Key.USER_EMAIL, email);
        startActivityForResult(recovery, RecoveryActivity.REQUEST_CODE);
    }

    protected void startJobInfo(PJob job) {
        Intent jobInfo = new Intent(this, JobInfoActivity.class);
        jobInfo.putExtra(getString(R.string.key_jobid), job.getJobId());
        startActivity(jobInfo);
    }

    protected void startEmployerNegotiation(int jobId) {
        Intent negotiation = new Intent(this, EmployerNegotiationActivity.class);
        negotiation.putExtra(getString(R.string.key_jobid), jobId);
        startActivityForResult(negotiation, Constants.REQUEST_EMPLOYER_NEGOTIATION);
    }

    protected void startUserNegotiation(int jobId) {
        Intent negotiation = new Intent(this, UserNegotiationActivity.class);
        negotiation.putExtra(getString(R.string.key_jobid), jobId);
        startActivityForResult(negotiation, Constants.REQUEST_EMPLOYEE_NEGOTIATION);
    }

    /**
     * Shows the logged-in user's ratings, which the rating notification is about; the job is the
     * one the rating was given for.
     */
    protected void startProfileRating(PJob job) {
        Intent ratings = new Intent(this, ProfileRatingActivity.class);
        ratings.putExtra(getString(R.string.key_userid), UserService.getLoggedInUser().getUsername());
        startActivity(ratings);
    }

    protected void startCandidates(PJob job) {
        Intent candidates = new Intent(this, CandidatesActivity.class);
        candidates.putExtra(getString(R.string.key_jobid), job.getJobId());
        startActivityForResult(candidates, Constants.REQUEST_CANDIDATE);
    }
}
