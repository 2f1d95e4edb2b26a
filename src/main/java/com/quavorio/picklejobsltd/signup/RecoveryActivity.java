/*
 * Reuses the sign-up screens for account recovery, with green button styling and a close button.
 * It starts as cancelled and takes its email from the user_email extra. authorize sends the
 * details with PUT to the recovery endpoint instead of the sign-up call, and the inherited flow
 * then moves on to the verify panel and the job poll. When the poll succeeds it returns RESULT_OK
 * and finishes, so a caller that used REQUEST_CODE can continue.
 */
package com.quavorio.picklejobsltd.signup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.enumeration.ESignUp;
import com.quavorio.picklejobsltd.model.requests.UserAuthenticate;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;

public class RecoveryActivity extends SignUpActivity {

    /**
     * SignUpActivity.onActivityResult acts only when this code arrives together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 8907;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving by close or back reports cancelled unless the poll success below replaces the
        // result.
        setResult(Activity.RESULT_CANCELED);
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.recovery_login));
        // makeRequest checks for this exact class and sends this email in place of the typed one.
        if (getIntent().hasExtra("user_email")) currentEmailAddress = getIntent().getStringExtra("user_email");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovery;
    }

    @Override
    protected int getButtonDrawableId() {
        return R.drawable.dark_green_btn;
    }

    @Override
    protected int getButtonHintColorId() {
        return R.color.pFiledHintGreen;
    }

    @Override
    protected int getDisabledButtonDrawableId() {
        return R.color.pFiledTopTransGreen;
    }

    @Override
    protected void authorize(UserAuthenticate userAuthenticate) {
        // The response is tagged REQUEST_SIGNUP_RECOVERY, but signUpProcess is AUTHORISE by then,
        // so the base handler treats it as the authorise step.
        new VPAPIRequest(this, getString(R.string.popup_validating_recovery_data))
                .execute(new APIData(
                        PickleAPI.recoverDetails()
                        , GSON().toJson(userAuthenticate)
                        , EHttp.PUT
                        , this
                        , ERequest.REQUEST_SIGNUP_RECOVERY
                        , false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imClose) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onConnectionSuccess(Response response) {
        // Only the POLL success is intercepted; AUTHORISE and VERIFY responses go through the base
        // handling.
        if (signUpProcess == ESignUp.POLL) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onConnectionSuccess(response);
        }
    }
}
