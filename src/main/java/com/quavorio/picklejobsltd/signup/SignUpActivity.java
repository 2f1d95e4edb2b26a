/*
 * Runs a two-panel phone sign-up: the authorise panel collects name, email, country code and phone
 * number, and the verify panel takes the code sent back. Button clicks set signUpProcess and call
 * makeRequest, which validates the captured fields and sends an authorise, verify or resend
 * request. onConnectionSuccess then moves the flow on, from authorise to the verify panel, from
 * verify to a job poll, and from the poll to the job map. Typing or changing country after a step
 * has started slides back to the authorise panel. A dialog offers profile recovery by email and
 * password, and subclasses restyle the buttons and override authorize.
 */
package com.quavorio.picklejobsltd.signup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.adapters.CountryCodeAdapter;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.enumeration.ESignUp;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PRecovery;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.model.requests.UserAuthenticate;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Request;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.DeviceUtils;
import com.quavorio.picklejobsltd.utils.Key;
import com.quavorio.picklejobsltd.utils.PTextWatcher;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.quavorio.picklejobsltd.utils.Utils;
import com.urbanairship.UAirship;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends PickleActivity implements AdapterView.OnItemSelectedListener,
        VPAPIRequest.OnNetworkListener, PTextWatcher.OnTextChangeListener {

    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";

    /**
     * Parallel arrays from resources: index i of aCodeList is the dialling code for the country at
     * index i, and both follow the spinner positions.
     */
    private String[] aCountryList;
    private String[] aCodeList;

    private RelativeLayout rAuthorise;
    private RelativeLayout rVerifyAccount;

    private EditText eName;
    private EditText eEmail;
    private EditText eVerifyCode;
    private EditText ePhoneNumber;

    private Button bDone;
    private Button bVerify;

    /**
     * Snapshots of the form, refreshed from the views by dataToAuthenticate and dataToVerify;
     * makeRequest validates and sends these, not the live views.
     */
    private String pName;
    private String pEmail;
    private String pCountryCode;
    private String pPhoneNumber;
    private String pVerifyCode;
    /**
     * Comes from the authorise response message or from the stored user when revalidating; verify
     * and resend send nothing while it fails isValid.
     */
    private String pUserName;
    /**
     * Holds the email typed in the recovery dialog or passed to RecoveryActivity, and is handed on
     * when the recovery screen opens.
     */
    protected String currentEmailAddress;

    /**
     * Stays null until a button is pressed or a panel slides; the recovery dialog sets it back to
     * null. Null marks a response as coming from the recovery dialog.
     */
    protected ESignUp signUpProcess;
    private boolean isPoll;
    private Spinner sCountryCode;
    /**
     * Sent with authorise and verify requests; it is 0 if the package lookup fails.
     */
    private int buildVersionCode;
    private CountryCodeAdapter mCountryCodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        bindViews();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;

        // A REVALIDATE extra set to true jumps straight to the verify panel with the stored user's
        // details.
        if (getIntent().hasExtra(Key.REVALIDATE)) {
            if (getIntent().getBooleanExtra(Key.REVALIDATE, false)) {
                showRevalidate();
            }
        }
        buildVersionCode = getBuildVersionCode();
    }

    /**
     * Does nothing when no user is stored; otherwise it shows the verify panel, refills the form
     * and sets pUserName, so Verify and Resend can work without a fresh authorise request.
     */
    private void showRevalidate() {
        PUser user = UserService.getLoggedInUser();
        if (user != null) {
            animateUI(R.anim.slide_right_in, R.anim.slide_left_out, true);
            eName.setText(user.getName());
            eEmail.setText(user.getEmail());
            ePhoneNumber.setText(user.getPhoneNumber());
            mCountryCodeAdapter.resetDefaultText();
            List<String> codes = Arrays.asList(aCodeList);
            // The stored code is looked up in aCodeList because its positions are the spinner's
            // positions.
            int countryPosition = codes.indexOf(user.getPhoneCountryCode());
            sCountryCode.setSelection(countryPosition);
            pUserName = user.getUsername();
            dataToAuthenticate();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    /**
     * Each text field gets a PTextWatcher tagged with its view id, which reports back through
     * OnTextTyped; initViews needs sCountryCode bound first.
     */
    public void bindViews() {
        rAuthorise = (RelativeLayout) findViewById(R.id.relAuthorise);
        rVerifyAccount = (RelativeLayout) findViewById(R.id.relVerifyAccount);

        bVerify = (Button) findViewById(R.id.btnVerifyAccount);
        bDone = (Button) findViewById(R.id.btnDone);
        bDone.setTextColor(getResources().getColor(R.color.pFontWhite));

        eName = (EditText) findViewById(R.id.lblName);
        eName.addTextChangedListener(new PTextWatcher(this, R.id.lblName));
        eVerifyCode = (EditText) findViewById(R.id.edtVerificationCode);
        eVerifyCode.addTextChangedListener(new PTextWatcher(this, R.id.edtVerificationCode));
        ePhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
        ePhoneNumber.addTextChangedListener(new PTextWatcher(this, R.id.edtPhoneNumber));
        eEmail = (EditText) findViewById(R.id.edtEmail);
        eEmail.addTextChangedListener(new PTextWatcher(this, R.id.edtEmail));
        sCountryCode = (Spinner) findViewById(R.id.spnCountryCode);

        initViews();
    }

    public void initViews() {
        aCountryList = getResources().getStringArray(R.array.country_list);
        aCodeList = getResources().getStringArray(R.array.code_list);
        mCountryCodeAdapter = new CountryCodeAdapter(this,
                R.layout.spinner_country_code, aCodeList, aCountryList, getString(R.string.signup_hint_country_code));
        sCountryCode.setAdapter(mCountryCodeAdapter);
        sCountryCode.setOnItemSelectedListener(this);
    }

    /**
     * signUpProcess is set before makeRequest because makeRequest branches on it and
     * onConnectionSuccess later reads it to tell which response arrived; Resend does not refresh
     * the snapshots and uses the last captured ones.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTerms:
                startActivity(new Intent(SignUpActivity.this, TermsConditions.class));
                break;

            case R.id.btnDone:
                signUpProcess = ESignUp.AUTHORISE;
                dataToAuthenticate();
                makeRequest();
                break;

            case R.id.btnReSend:
                signUpProcess = ESignUp.RESEND;
                makeRequest();
                break;

            case R.id.btnVerifyAccount:
                signUpProcess = ESignUp.VERIFY;
                dataToVerify();
                makeRequest();
                break;

            case R.id.btnRecoverDetails:
                recoverDetails();
                break;
        }
    }

    @Override
    public void OnTextTyped(boolean textChanged, int view) {
        checkToEnableSignup();
        checkToEnableVerify();
        if (view != R.id.edtVerificationCode) {
            slideToAuthorise();
        }
    }

    /**
     * The null check keeps the spinner's first selection callback and any typing before a button
     * press from animating; when the step is already AUTHORISE nothing happens.
     */
    public void slideToAuthorise() {
        if (signUpProcess != null && !signUpProcess.equals(ESignUp.AUTHORISE)) {
            signUpProcess = ESignUp.AUTHORISE;
            animateUI(R.anim.slide_left_in, R.anim.slide_right_out, false);
        }
    }

    /**
     * isVerify true slides the authorise panel out and the verify panel in, false the reverse;
     * signUpProcess is set at once, before the animation runs, so the next text event already sees
     * the new step.
     */
    private void animateUI(int inAnim, int outAnim, final boolean isVerify) {
        Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), outAnim);
        final Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), inAnim);
        if (isVerify) {
            rAuthorise.startAnimation(slideOut);
            signUpProcess = ESignUp.VERIFY;
        } else {
            signUpProcess = ESignUp.AUTHORISE;
            rVerifyAccount.startAnimation(slideOut);
        }

        // The listener is attached after startAnimation, but the animation begins on the next
        // drawn frame, so onAnimationStart still fires and brings in the other panel.
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isVerify) {
                    rVerifyAccount.startAnimation(slideIn);
                    rVerifyAccount.setVisibility(View.VISIBLE);
                } else {
                    // Returning to authorise clears the captured code; checkToEnableVerify reads
                    // it from the field again on the next edit.
                    pVerifyCode = null;
                    rAuthorise.startAnimation(slideIn);
                    rAuthorise.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The outgoing panel is hidden only when its slide ends, so both panels are
                // visible during the transition.
                if (isVerify) {
                    rAuthorise.setVisibility(RelativeLayout.GONE);
                } else {
                    rVerifyAccount.setVisibility(RelativeLayout.GONE);
                }

            }
        });
    }

    private void dataToAuthenticate() {
        pName = eName.getText().toString();
        pPhoneNumber = ePhoneNumber.getText().toString();
        pEmail = eEmail.getText().toString();
    }

    private void dataToVerify() {
        pVerifyCode = eVerifyCode.getText().toString();
    }

    /**
     * Checks run in order (network, phone, email, name) and stop at the first failure with its own
     * toast, sending nothing; every step needs them, so Verify and Resend also require valid
     * snapshots of phone, email and name.
     */
    private void makeRequest() {

        if (!Utils.checkNetworkStatus(SignUpActivity.this)) {
            showToast(getString(R.string.error_network_error));
        } else if (!isValidNumber(pPhoneNumber)) {
            showToast(getString(R.string.popup_invalid_phone_number));
        } else if (!isValidEmail(pEmail)) {
            showToast(getString(R.string.popup_invalid_email));
        } else if (!isValidName(pName)) {
            showToast(getString(R.string.popup_invalid_name));
        } else {

            // Only an 11-character number can start with "0" at this point, so "07000000000"
            // becomes "7000000000" and both accepted forms end up 10 characters long.
            if (pPhoneNumber.charAt(0) == '0') {
                pPhoneNumber = pPhoneNumber.substring(1);
            }

            switch (signUpProcess) {
                case AUTHORISE:
                    if (isValid(pName) && isValid(pPhoneNumber) && isValid(pCountryCode) && isValid(pEmail)) {
                        // An exact class check, so only RecoveryActivity itself sends
                        // currentEmailAddress instead of the email field.
                        if (getClass() == RecoveryActivity.class) {
                            authorize(new UserAuthenticate(pName, pCountryCode, pPhoneNumber, currentEmailAddress, buildVersionCode));
                        } else {
                            authorize(new UserAuthenticate(pName, pCountryCode, pPhoneNumber, pEmail, buildVersionCode));
                        }
                    }
                    break;
                case VERIFY:
                    dataToVerify();
                    if (isValid(pUserName)) {
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put(getResources().getString(R.string.returning_user),
                                getResources().getString(R.string.value_no));
                        PApplication.getInstance().sendAnalyticsAction(getResources().getString(R.string.login), parameters);
                        // The username and code are stored before the verify call goes out.
                        Preferences.setValidationCredentials(pUserName, pVerifyCode);
                        Request.getInstance().pVerifyUser(SignUpActivity.this, pUserName, pName, pEmail, pVerifyCode, buildVersionCode, onNetworkListener);
                    }
                    break;
                case RESEND:
                    if (isValid(pUserName))
                        Request.getInstance().pResendVerificationCode(SignUpActivity.this, pUserName, onNetworkListener);
                    break;
            }
        }
    }

    protected void authorize(UserAuthenticate userAuthenticate) {
        Request.getInstance().pAuthenticateUser(SignUpActivity.this, userAuthenticate, onNetworkListener);
    }

    private void recoverProfileRequest(String emailName, String password) {
        new VPAPIRequest(SignUpActivity.this, getString(R.string.popup_validating_recovery_data))
                .execute(new APIData(
                        PickleAPI.recoverDetails()
                        , GSON().toJson(new PRecovery(emailName, password))
                        , EHttp.POST
                        , this
                        , ERequest.REQUEST_SIGNUP_RECOVERY
                        , false));
    }

    /**
     * Counts characters only: 10 not starting with "0", or 11 starting with "0"; "7000000000" and
     * "07000000000" pass, "0700000000" fails.
     */
    private boolean isValidNumber(String phoneNumber) {
        return phoneNumber.length() == 10 && !phoneNumber.startsWith("0") ||
                phoneNumber.length() == 11 && phoneNumber.startsWith("0");
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Rejects null and whitespace-only names.
     */
    private boolean isValidName(String name) {
        return name != null && !name.trim().isEmpty();
    }

    /**
     * Refreshes the snapshots from the views, then enables Done only if name, phone, country code
     * and email all pass isValid; above API level JELLY_BEAN it uses setBackground, otherwise
     * setBackgroundDrawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkToEnableSignup() {
        dataToAuthenticate();
        if (isValid(pName) && isValid(pPhoneNumber) && isValid(pCountryCode) && isValid(pEmail)) {
            bDone.setEnabled(true);
            bDone.setTextColor(getResources().getColor(R.color.pFontWhite));
            if (DeviceUtils.getAPILevel() > Build.VERSION_CODES.JELLY_BEAN) {
                bDone.setBackground(getResources().getDrawable(getButtonDrawableId()));
            } else {
                bDone.setBackgroundDrawable(getResources().getDrawable(getButtonDrawableId()));
            }
        } else {
            bDone.setEnabled(false);
            bDone.setTextColor(getResources().getColor(getButtonHintColorId()));
            bDone.setBackgroundColor(getResources().getColor(getDisabledButtonDrawableId()));
        }
    }

    /**
     * These three hooks let RecoveryActivity recolour both buttons; the disabled one is a colour
     * resource applied with setBackgroundColor.
     */
    protected int getButtonDrawableId() {
        return R.drawable.dark_blue_btn;
    }

    protected int getButtonHintColorId() {
        return R.color.pFiledHintBlue;
    }

    protected int getDisabledButtonDrawableId() {
        return R.color.pFiledTopTransBlue;
    }

    /**
     * Same pattern as checkToEnableSignup, keyed only on the verification code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void checkToEnableVerify() {
        dataToVerify();
        if (isValid(pVerifyCode)) {
            bVerify.setEnabled(true);
            bVerify.setTextColor(getResources().getColor(R.color.pFontWhite));
            if (DeviceUtils.getAPILevel() > Build.VERSION_CODES.JELLY_BEAN) {
                bVerify.setBackground(getResources().getDrawable(getButtonDrawableId()));
            } else {
                bVerify.setBackgroundDrawable(getResources().getDrawable(getButtonDrawableId()));
            }
        } else {
            bVerify.setEnabled(false);
            bVerify.setTextColor(getResources().getColor(getButtonHintColorId()));
            bVerify.setBackgroundColor(getResources().getColor(getDisabledButtonDrawableId()));
        }
    }

    /**
     * Position 0 is the hint row given to the adapter, so it maps to the signup_default_gb string
     * instead of aCodeList[0]; a selection also counts as an edit that can return the flow to
     * authorise.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            pCountryCode = getString(R.string.signup_default_gb);
        } else {
            pCountryCode = aCodeList[position];
        }
        checkToEnableSignup();
        slideToAuthorise();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A null step with a recovery-tagged response comes from the recovery dialog, which nulls
     * signUpProcess, and opens the recovery screen with the dialog's email.
     */
    @Override
    public void onConnectionSuccess(Response response) {
        if (signUpProcess == null && response.getRequest().name()
                .equals(ERequest.REQUEST_SIGNUP_RECOVERY.toString())) {
            PApplication.getInstance().sendAnalyticsAction(getString(R.string.recovery_request));
            startRecoveryActivity(currentEmailAddress);
        } else {
            // AUTHORISE shows the verify panel and keeps the username the server returns as the
            // message; VERIFY moves to POLL and requests a job poll, whose success comes back here
            // under POLL and opens the job map.
            switch (signUpProcess) {
                case AUTHORISE:
                    animateUI(R.anim.slide_right_in, R.anim.slide_left_out, true);
                    pUserName = response.getMessage();
                    break;
                case VERIFY:
                    signUpProcess = ESignUp.POLL;
                    UserService.init(this);
                    // A null user from the local database skips the push alias, but the poll
                    // request is still sent.
                    if (UserService.getLoggedInUser() != null) {
                        UAirship.shared().getPushManager().setAlias(UserService.getLoggedInUser().getUsername());
                    }
                    new VPAPIRequest(SignUpActivity.this, null)
                            .execute(new APIData(PickleAPI.pollJobs(), null, EHttp.GET, SignUpActivity.this, ERequest.REQUEST_POLL_JOBS, true));
                    break;
                case POLL:
                    startJobMapActivity();
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {
        // Falls back to the generic authentication message when the server gives no developer
        // message.
        if (errorCode.getDeveloperMessage() == null) {
            showLongToast(getString(R.string.error_authentication_failed));
        } else {
            showLongToast(errorCode.getDeveloperMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RecoveryActivity returns RESULT_OK only after its own poll succeeds, so sign-up ends
        // here as it does after a poll of its own.
        if (requestCode == RecoveryActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            startJobMapActivity();
            finish();
        }
    }

    /**
     * Shows an email and password dialog whose Done button starts disabled and is enabled once
     * both fields pass isValid.
     */
    public void recoverDetails() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_profile_recovery, null);
        builder.setView(view);
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.recovery));

        final AlertDialog alertDialog = builder.create();

        final EditText eEmailAddress = (EditText) view.findViewById(R.id.edtEmailAddress);
        final EditText ePassword = (EditText) view.findViewById(R.id.edtPassword);

        ImageButton bCancel = (ImageButton) view.findViewById(R.id.imClose);
        final ImageButton bDone = (ImageButton) view.findViewById(R.id.imDone);

        bDone.setEnabled(false);
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is kept in a field so the success path can pass it to the recovery
                // screen.
                currentEmailAddress = eEmailAddress.getText().toString();
                String password = ePassword.getText().toString();
                // Null marks the answer as the recovery dialog's, whatever was pressed before.
                signUpProcess = null;
                recoverProfileRequest(currentEmailAddress, password);
                alertDialog.dismiss();
            }
        });

        eEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only insertions trigger the check, and the button is never disabled again here.
                if (count > 0) {
                    String password = ePassword.getText().toString();
                    String emailAddress = eEmailAddress.getText().toString();
                    if (isValid(password) && isValid(emailAddress)) {
                        bDone.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same check as the email watcher, so either field can complete the pair.
                if (count > 0) {
                    String password = ePassword.getText().toString();
                    String emailAddress = eEmailAddress.getText().toString();
                    if (isValid(password) && isValid(emailAddress)) {
                        bDone.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Reads this app's own package version code; it stays 0 if the lookup throws
     * NameNotFoundException.
     */
    private int getBuildVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
