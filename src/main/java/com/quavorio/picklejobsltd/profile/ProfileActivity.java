/*
 * Shows the logged-in user's profile and lets them edit its name, picture and skills. It also lets
 * them manage buddies, social links, job tracking and account recovery, then sends the changes to
 * the server. onCreate fills the views from UserService's logged-in user. onClick sends each
 * button to a sub-activity, a dialog or a VPAPIRequest, and onActivityResult folds what comes back
 * into fields such as pProfileImage, selectedSkills and buddyList. Every request reports to the
 * same onConnectionSuccess and onError, so the flags isProfileUpdate, isRecoverySetup,
 * isUpdateRecovery and isLogout record which request is pending. The camera's output path is kept
 * in mCurrentPhotoPath and saved with the instance state, so it can be restored if the activity is
 * recreated while the camera runs.
 */
package com.quavorio.picklejobsltd.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.model.PProfile;
import com.quavorio.picklejobsltd.model.PSkill;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.model.Skill;
import com.quavorio.picklejobsltd.model.SkillWrapper;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.signup.SplashActivity;
import com.quavorio.picklejobsltd.utils.Constants;
import com.quavorio.picklejobsltd.utils.PTextWatcher;
import com.quavorio.picklejobsltd.utils.Utils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.urbanairship.UAirship;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for its own buttons and for the buttons inside its dialogs, and as
 * the PTextWatcher listener for the dialog fields.
 */
public class ProfileActivity extends PickleActivity implements
		View.OnClickListener, PTextWatcher.OnTextChangeListener {

    /**
     * Intent extra key that carries the user's current skills into AddSkillsActivity.
     */
    public static final String SELECTED_SKILS = "selected_skills";
    /**
     * Intent extra key that carries the user's buddies into BriefMyBuddyActivity.
     */
    public static final String BUDDIES = "user_buddies";
    /**
     * Used as the extra key both when launching SocialMediaActivity and when reading its result,
     * so the two sides must agree on it.
     */
    public static final String TWITTER = "twitter";
    public static final String FACEBOOK = "facebook";

	/**
	 * Dialog built by setupRecovery; kept so a successful setup response can dismiss it.
	 */
	private AlertDialog recoveryDialog;

	/**
	 * Fields of the recovery setup dialog; they stay null until setupRecovery has run.
	 */
	private EditText eSEmailAddress;

	private EditText eSPassword;

	private EditText eSConfirmPassword;

	/**
	 * Snapshot of the setup dialog's fields, refreshed by enableSetupDone on each keystroke.
	 */
	private String rEmailAddress;

	private String rPassword;

	private String rConfirmPassword;

	/**
	 * Submit button of the setup dialog; enableSetupDone enables it only when the whole form
	 * checks out.
	 */
	private ImageButton iDone;

	private Button bSClearEmail;

	private Button bSClearNewPassword;

	private Button bSClearRePassword;
	
	private Button btnPurchase;

	/**
	 * Tracks the name field on every keystroke and is the name sent by the profile update.
	 */
	private String pName;
	/**
	 * Base64 string of the picture currently shown. It is filled only after an image load or pick
	 * completes, so Done reports the picture as missing until then.
	 */
	private String pProfileImage;

	private EditText eName;

	private ImageView profileImage;

	private RatingBar rProfileRatting;

	private Button bAddBuddies;

	private Button bGetVerified;

	private Button bRecovery;

	private Button bJobTracker;

	private ImageButton bClose;

	/**
	 * Whether recovery is already set up; it picks which recovery dialog opens and which validator
	 * the text callbacks run.
	 */
	private boolean pHasRecovery = false;

	/**
	 * True when the user's job alert distance is above zero.
	 */
	private boolean pIsJobTrack = false;

	private ArrayList<Skill> skills;

	private TextView tPhoneNumber;

	private TextView tSkills;

	/**
	 * Cached logged-in user; updateUser re-reads it from UserService after server-side changes.
	 */
	private PUser user;

	private ImageView iVerificationIcon;

	/**
	 * Set just before the profile update request, so its success finishes the activity.
	 */
	private boolean isProfileUpdate = false;

	/**
	 * Set when the change-recovery form is submitted and cleared by Cancel or by the response.
	 */
	private boolean isUpdateRecovery = false;

	/**
	 * Set when the setup-recovery form is submitted and cleared by Cancel or by a success
	 * response.
	 */
	private boolean isRecoverySetup = false;

	/**
	 * Set before the logout request so a 500 error can show the logout message.
	 */
	private boolean isLogout = false;

	private Button bSocialMedia;

	/**
	 * Buddies returned by BriefMyBuddyActivity; null until that activity returns OK, and sent
	 * as-is in the profile update.
	 */
	private ArrayList<Buddy> buddyList;

	private AlertDialog updateRecoveryDialog;

	private EditText eUNewEmail;

	private EditText eUPassword;

	private ImageButton iUDone;

	private Button bUClearNewEmail;

	private Button bUClearPassword;

	/**
	 * Read-only field in the change dialog, filled with the user's current email.
	 */
	private EditText eUCurrentEmail;

    private ImageView imFacebook;

    private ImageView imTwitter;

    private StringBuilder skillsBuilder;
    /**
     * Skills sent with the profile update; at first it is the same list object as the user's
     * skills, and it is replaced when AddSkillsActivity returns.
     */
    private ArrayList<Skill> selectedSkills;
    /**
     * Picture source chooser; it is dismissed once a library or camera result arrives.
     */
    private ProfileImageSelectorView profileImageSelectorView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		PApplication.getInstance().sendAnalyticsAction(getString(R.string.profile));
        setContentView(R.layout.activity_profile);
        // Must run after setContentView, because bindViews looks up views in that layout and then
        // fills them.
        bindViews();
        if (savedInstanceState != null){
            // Restores the camera output path; without it a camera result arriving after
            // recreation would have no file to decode.
            mCurrentPhotoPath = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the camera path so onActivityResult can still find the photo after the activity is
        // destroyed and recreated.
        outState.putString("message", mCurrentPhotoPath);
    }

	public void bindViews() {

		tSkills = (TextView) findViewById(R.id.txtSkills);

		tPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);

		rProfileRatting = (RatingBar) findViewById(R.id.rUserRating);

		profileImage = (ImageView) findViewById(R.id.imProfilePicture);

		bRecovery = (Button) findViewById(R.id.btnRecoverySetup);

		eName = (EditText) findViewById(R.id.lblName);

		bJobTracker = (Button) findViewById(R.id.btnJobTrackerSetup);

		bGetVerified = (Button) findViewById(R.id.btnGetVerified);

		bAddBuddies = (Button) findViewById(R.id.btnBriefMyBuddy);

		bSocialMedia = (Button) findViewById(R.id.btnSocialMedia);

		bClose = (ImageButton) findViewById(R.id.imClose);

		iVerificationIcon = (ImageView) findViewById(R.id.verificationIcon);

		imTwitter = (ImageView) findViewById(R.id.imTwitter);

		imFacebook = (ImageView) findViewById(R.id.imFacebook);

		// Runs last because initViews writes into every view looked up above.
		initViews();

	}

	/**
	 * Reloads the user and redraws the recovery, job tracker, buddy and social media buttons from
	 * it. Unlike initViews it always calls enableRecovery and enableJobTrack, so both buttons also
	 * switch back to off. Returns false and leaves the screen untouched when no user is logged in.
	 */
	private boolean updateUser() {
        user = UserService.getLoggedInUser();
        if(user != null) {
            pHasRecovery = user.isHasRecovery() != null ? user.isHasRecovery() : false;
            pIsJobTrack = user.getJobAlertDistance() > 0 ? true : false;
            enableRecovery();
            enableJobTrack();
            formatBuddyButton();
            formatSocialMediaButton();
            return true;
        }
        return false;
    }

	public void initViews() {

		// The close button is hidden while the user has no profile picture, so the only exit this
		// screen offers is Done, which requires a picture.
		if (UserService.getLoggedInUser().getProfileImageUrl() == null) {
			bClose.setVisibility(View.INVISIBLE);

		} else {
            bClose.setVisibility(View.VISIBLE);
		}

		// Both buttons start with the off label; enableJobTrack and enableRecovery below replace
		// it when the feature is on.
		bJobTracker.setText(Html.fromHtml(String.format(
				getString(R.string.profile_job_tracker),
				getString(R.string.common_off))));
		bRecovery.setText(Html.fromHtml(String.format(
				getString(R.string.profile_account_recovery),
				getString(R.string.common_off))));

		user = UserService.getLoggedInUser();

		formatBuddyButton();

		formatSocialMediaButton();

		checkIfUserVerified();

		if (user != null) {

			if (user.getProfileImageUrl() != null) {
				// The picture loads asynchronously; the Base64 copy needed for Done is made only
				// in the completion callback.
				CommonService.setProfileImage(user.getProfileImageUrl(),
						profileImage, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								pProfileImage = CommonService
										.getBase64EncodedProfileString(loadedImage);
								checkIfUserVerified();
							}
						});
			}

            // Joins the skill names with a comma and line break. Because count is compared with
            // the list size, the last name gets no separator: A, B, C becomes "A,\nB,\nC".
            selectedSkills = skills = user.getSkills();
            skillsBuilder = new StringBuilder();
			if (skills != null) {
                int count = 0;
				for (Skill skill : skills) {
                    count++;
					skillsBuilder.append(skill.getName());
					if (count < skills.size() ) {
                        skillsBuilder.append(",\n");
					}
				}
				tSkills.setText(skillsBuilder.toString());
			}

			pName = user.getName();

			pHasRecovery = user.isHasRecovery() != null ? user.isHasRecovery() : false;

			rProfileRatting.setRating(user.getRating());
			// Returning true for every event consumes all touches, so the bar cannot be dragged to
			// a new rating; lifting the finger opens ProfileRatingActivity for the user's
			// username.
			rProfileRatting.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent i = new Intent(ProfileActivity.this,
								ProfileRatingActivity.class);
						i.putExtra(getString(R.string.key_userid),
								UserService.getLoggedInUser().getUsername());
						startActivity(i);
					}
					return true;
				}
			});

			// A distance of 0 or less means job tracking is off.
			pIsJobTrack = user.getJobAlertDistance() > 0 ? true : false;

			if (pIsJobTrack) {
				enableJobTrack();
			}

			if (pHasRecovery) {
				enableRecovery();
			}

			if (user.isPendingVerification() || user.isVerified()) {
				bGetVerified.setVisibility(View.GONE);
			}

			tPhoneNumber.setText(user.getPhoneCountryCode()
					+ user.getPhoneNumber());
			eName.setText(user.getName());
			// Only onTextChanged matters; it keeps pName equal to the field after every edit.
			eName.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					pName = String.valueOf(s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		}
	}
	@Override
	public void onClick(View v) {
		// Handles the buttons of the main layout and of the recovery, upgrade and picture dialogs,
		// all of which register this activity as listener.
		switch (v.getId()) {

		case R.id.imClose:
			finish();
			break;

		case R.id.btnCamera:
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            try {
                // createImageFile also stores the file's path in mCurrentPhotoPath, and
                // onActivityResult later decodes from that path.
                photoFile = createImageFile(ProfileActivity.this);
            } catch (IOException ex) {
                // Error occurred while creating the File: the camera is not started.
                break;
            }
            // EXTRA_OUTPUT makes the camera write the full-size photo to the file instead of
            // returning it in the result intent.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

            startActivityForResult(intentCamera, Constants.PROFILE_PICTURE_CAMERA);
			break;

		case R.id.btnLibrary:
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(
					Intent.createChooser(intent, getString(R.string.profile_select_profile_picture)),
					Constants.PROFILE_PICTURE_LIBRARY);
			break;

		case R.id.imDone:
			// Both name and picture must pass isValid. When both fail, only the picture message is
			// shown, because the picture is checked first.
			if (isValid(pName) && isValid(pProfileImage)) {
				isProfileUpdate = true;
				// The request body is a PProfile built from the tracked name, the Base64 picture,
				// selectedSkills and buddyList.
				new VPAPIRequest(this,
						getString(R.string.popup_updating_profile)).execute(new APIData(
						PickleAPI.updateProfile(), GSON().toJson(
                        new PProfile(pName, pProfileImage, selectedSkills, buddyList)).toString(),
                        EHttp.POST, this, ERequest.REQUEST_USER_UPDATE, true));


			} else {

				if (!isValid(pProfileImage)) {
					showToast(getString(R.string.profile_toast_profile_picture_required));
				} else {
					showToast(getString(R.string.profile_toast_profile_name_required));
				}
			}
			break;

		case R.id.btnEdit:

            profileImageSelectorView = new ProfileImageSelectorView(this);

			break;

		case R.id.imProfilePicture:

            profileImageSelectorView = new ProfileImageSelectorView(this);

			break;

		case R.id.btnAddSkills:
			Intent addSkills = new Intent(this, AddSkillsActivity.class);
			// The extra carries the user's saved skills, which onActivityResult updates after a
			// successful edit.
			addSkills.putParcelableArrayListExtra(SELECTED_SKILS, user.getSkills());
			startActivityForResult(addSkills, Constants.PROFILE_ADD_SKILLS);
			break;

		case R.id.btnJobTrackerSetup:
			// The tracker screen is not opened here; it opens from onConnectionSuccess once the
			// tracking types have loaded.
			updateUserCategories();
			break;

		case R.id.btnSocialMedia:
            Intent socialMediaIntent = new Intent(this, SocialMediaActivity.class);
            socialMediaIntent.putExtra(TWITTER, user.getTwitter());
            socialMediaIntent.putExtra(FACEBOOK, user.getFacebook());
            startActivityForResult(socialMediaIntent, Constants.PROFILE_SOCIAL_MEDIA);
			break;

		case R.id.btnBriefMyBuddy:
            Intent buddyIntent = new Intent(this, BriefMyBuddyActivity.class);
            buddyIntent.putParcelableArrayListExtra(BUDDIES, user.getBuddies());
			startActivityForResult(buddyIntent, Constants.PROFILE_BUDDIES);
			break;

		case R.id.btnRecoverySetup:
			// With recovery already on, the user changes the recovery email; otherwise they set
			// recovery up for the first time.
			if (pHasRecovery) {
                changeRecoveryEmail();
			} else {
				setupRecovery();
			}
			break;

		case R.id.btnGetVerified:
            upgradeProfile();
			break;

		case R.id.btnFaqs:
			startActivity(new Intent(this, FAQSActivity.class));
			break;

		case R.id.btnLogout:
			isLogout = true;
			new VPAPIRequest(this, getString(R.string.popup_logout)).execute(new APIData(
					PickleAPI.logout(), null, EHttp.GET, this,
					ERequest.REQUEST_COMMON_LOGOUT, true));
			break;

		case R.id.imChangeRecovery:
			// The flag is set before the request so the shared success and error callbacks know
			// this response is a recovery email change.
			isUpdateRecovery = true;
			// The body holds the current email, the new email and the password, keyed by string
			// resources, and is sent as a PUT.
			HashMap<String, String> updateRecovery = new HashMap<>();
			updateRecovery.put(getString(R.string.key_email), eUCurrentEmail
					.getText().toString());
			updateRecovery.put(getString(R.string.key_new_email), eUNewEmail
					.getText().toString());
			updateRecovery.put(getString(R.string.key_password), eUPassword
					.getText().toString());
			Utils.hideKeyboard(this);
			new VPAPIRequest(this,
					getString(R.string.popup_updating_recovery_data)).execute(new APIData(
					PickleAPI.updateUserRecoveryEmail(), GSON().toJson(updateRecovery)
							.toString(), EHttp.PUT, this,
					ERequest.REQUEST_USER_UPDATE_RECOVERY_EMAIL, true));
			break;

		case R.id.btnClearNewEmail:
			eUNewEmail.setText("");
			break;

		case R.id.btnClearPassword:
			eUPassword.setText("");
			break;

		case R.id.imRecoverySetup:
			isRecoverySetup = true;
			// Only the email and password are sent; the confirm field matters only for enabling
			// the Done button.
			HashMap<String, String> recoverySetup = new HashMap<>();
			recoverySetup.put(getString(R.string.key_email), eSEmailAddress
					.getText().toString());
			recoverySetup.put(getString(R.string.key_password), eSPassword
					.getText().toString());
			Utils.hideKeyboard(this);
			new VPAPIRequest(this, getString(R.string.popup_setting_recovery_data)).execute(new APIData(
					PickleAPI.setupUserRecovery(), GSON().toJson(recoverySetup)
							.toString(), EHttp.PUT, this,
					ERequest.REQUEST_USER_SETUP_RECOVERY, true));
			break;

		case R.id.btnClearNewEmailAddress:
			eSEmailAddress.setText("");
			break;

		case R.id.btnClearNewPassword:
			eSPassword.setText("");
			break;

		case R.id.btnClearRePassword:
			eSConfirmPassword.setText("");
			break;

		case R.id.btnLearnMore:
			startActivity(new Intent(this, LearnMoreActivity.class));
			break;

		case R.id.btnPurchase:
			startActivityForResult(new Intent(this, PurchaseActivity.class), Constants.PROFILE_VERIFIED);
			break;

		default:
			break;

		}
	}

	public void setupRecovery() {
		// The flag is set when the dialog is submitted, so a dialog closed any other way leaves
		// later responses alone.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_setup_recovery, null);
		PApplication.getInstance().sendAnalyticsAction(getString(R.string.setup_recovery));
		builder.setView(view);

		eSEmailAddress = (EditText) view.findViewById(R.id.edtEmailAddress);
		eSEmailAddress.addTextChangedListener(new PTextWatcher(this,
				R.id.edtEmailAddress));

		eSPassword = (EditText) view.findViewById(R.id.edtPassword);
		eSPassword.addTextChangedListener(new PTextWatcher(this,
				R.id.edtPassword));

		eSConfirmPassword = (EditText) view
				.findViewById(R.id.edtConfirmPassword);
		eSConfirmPassword.addTextChangedListener(new PTextWatcher(this,
				R.id.edtConfirmPassword));

		bSClearEmail = (Button) view.findViewById(R.id.btnClearNewEmailAddress);
		// Each clear button stays hidden until its field has text; OnTextTyped toggles them.
		bSClearEmail.setVisibility(View.GONE);
		bSClearEmail.setOnClickListener(this);

		bSClearNewPassword = (Button) view.findViewById(R.id.btnClearNewPassword);
		bSClearNewPassword.setVisibility(View.GONE);
		bSClearNewPassword.setOnClickListener(this);

		bSClearRePassword = (Button) view.findViewById(R.id.btnClearRePassword);
		bSClearRePassword.setVisibility(View.GONE);
		bSClearRePassword.setOnClickListener(this);

		// The dialog is created before Cancel's listener is attached because that listener refers
		// to recoveryDialog.
		recoveryDialog = builder.create();

		iDone = (ImageButton) view.findViewById(R.id.imRecoverySetup);
		// Starts disabled; enableSetupDone turns it on once the form is complete.
		iDone.setEnabled(false);
		iDone.setOnClickListener(this);

		// Prefills the form with the user's account email.
		eSEmailAddress.setText(user.getEmail());

		ImageButton bCancel = (ImageButton) view.findViewById(R.id.imClose);
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recoveryDialog.dismiss();
				Utils.hideKeyboard(ProfileActivity.this);
				// Clearing the flag means a response that still arrives after Cancel is not
				// treated as a recovery setup.
				isRecoverySetup = false;
			}
		});

		recoveryDialog.show();

	}

	/**
	 * Fetches the user's tracking types; its success response opens JobTrackerActivity.
	 */
	private void updateUserCategories() {
		new VPAPIRequest(this, getResources().getString(R.string.popup_loading_categories)).execute(new APIData(
				PickleAPI.getUserTrackingTypes(), null, EHttp.GET, this,
				ERequest.REQUEST_USER_UPDATE_USER_TRACKING, true));
	}

	private void enableSetupDone() {

		rEmailAddress = eSEmailAddress.getText().toString();
		rPassword = eSPassword.getText().toString();
		rConfirmPassword = eSConfirmPassword.getText().toString();

		if (isValid(rEmailAddress) && isValid(rPassword)
				&& isValid(rConfirmPassword)
				&& Utils.isValidEmail(rEmailAddress)
				&& rPassword.equals(rConfirmPassword)) {
			setImageButtonBackground(iDone, R.drawable.green_ready);
			iDone.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_tick_white));
			iDone.setEnabled(true);
		} else {
			setImageButtonBackground(iDone, R.drawable.green_not_ready);
			iDone.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_tick_grey));
			iDone.setEnabled(false);
		}

	}

	public void changeRecoveryEmail() {
		// As with setup, the flag is set on submit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_change_recovery_email, null);
		PApplication.getInstance().sendAnalyticsAction(getString(R.string.update_recovery_request));
		builder.setView(view);

		eUCurrentEmail = (EditText) view.findViewById(R.id.edtEmailAddress);
		// Removing the key listener makes the current email field read-only.
		eUCurrentEmail.setKeyListener(null);

		eUNewEmail = (EditText) view.findViewById(R.id.edtNewEmailAddress);
		eUNewEmail.addTextChangedListener(new PTextWatcher(this,
				R.id.edtNewEmailAddress));

		eUPassword = (EditText) view.findViewById(R.id.edtRePassword);
		eUPassword.addTextChangedListener(new PTextWatcher(this,
				R.id.edtRePassword));

		bUClearNewEmail = (Button) view.findViewById(R.id.btnClearNewEmail);
		bUClearNewEmail.setVisibility(View.GONE);
		bUClearNewEmail.setOnClickListener(this);

		bUClearPassword = (Button) view.findViewById(R.id.btnClearPassword);
		bUClearPassword.setVisibility(View.GONE);
		bUClearPassword.setOnClickListener(this);

		updateRecoveryDialog = builder.create();

		iUDone = (ImageButton) view.findViewById(R.id.imChangeRecovery);
		iUDone.setOnClickListener(this);

		ImageButton bCancel = (ImageButton) view.findViewById(R.id.imClose);
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isUpdateRecovery = false;
				updateRecoveryDialog.dismiss();
				Utils.hideKeyboard(ProfileActivity.this);
			}
		});

		// Prefills the read-only field with the user's email, which is sent as the current email.
		eUCurrentEmail.setText(user.getEmail());

		updateRecoveryDialog.show();

	}

	/**
	 * Enables Done when the password is non-empty and both the current and new emails are well
	 * formed.
	 */
	private void enableRecoveryDone() {

		String cCurrentEmail = eUCurrentEmail.getText().toString();
		String cNewEmail = eUNewEmail.getText().toString();
		String cPassword = eUPassword.getText().toString();

		if (isValid(cPassword) && Utils.isValidEmail(cCurrentEmail)
				&& Utils.isValidEmail(cNewEmail)) {
			setImageButtonBackground(iUDone, R.drawable.green_ready);
			iUDone.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_tick_white));
			iUDone.setEnabled(true);
		} else {
			setImageButtonBackground(iUDone, R.drawable.green_not_ready);
			iUDone.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_tick_grey));
			iUDone.setEnabled(false);
		}

	}

    private AlertDialog upgradeDialog;

	/**
	 * Offers verification: Learn More and Purchase are handled by onClick, and Done only closes
	 * the dialog.
	 */
	private void upgradeProfile() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_upgrade, null);
        builder.setView(view);

        upgradeDialog = builder.create();

        Button bLearnMore = (Button) view.findViewById(R.id.btnLearnMore);
        bLearnMore.setOnClickListener(this);

        // Kept as a field so a successful purchase result can hide it.
        btnPurchase = (Button) view.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(this);


        Button bDone = (Button) view.findViewById(R.id.btnDone);
        bDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
            }
        });
        upgradeDialog.show();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImage;
		switch (requestCode) {

		case Constants.PROFILE_PICTURE_LIBRARY:
		    // For the library request, a result that carries data is treated as a pick, whatever
		    // the result code.
		    if(data != null && data.getData() != null){
                if (profileImageSelectorView != null) profileImageSelectorView.dismiss();

                selectedImage = data.getData();
                Bitmap bitmap;
                try {
                    // The picked image is decoded in full, cropped to a centred square, shown, and
                    // encoded to Base64 for the update.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    Bitmap finalBitmap = cropToSquare(bitmap);
                    profileImage.setImageBitmap(finalBitmap);
                    checkIfUserVerified();
                    pProfileImage = CommonService.getBase64EncodedProfileString(finalBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
			break;

		case Constants.PROFILE_PICTURE_CAMERA:
            if(resultCode ==  Activity.RESULT_OK){
                if (profileImageSelectorView != null) profileImageSelectorView.dismiss();

                // mCurrentPhotoPath is stored with a "file:" prefix, which is stripped here to get
                // a plain file path.
                Bitmap photo = decodeFile(mCurrentPhotoPath.replaceAll("file:", ""));

                // Camera files record their orientation in EXIF, so the bitmap is turned upright
                // before use.
                int rotation = imageNeededRotation();

                if(rotation != 0 && photo != null) {
                    photo = rotateBitmap(photo, rotation);
                }

                if(photo == null){
                    Toast.makeText(ProfileActivity.this, R.string.error_add_photo, Toast.LENGTH_LONG).show();
                    return;
                }

                // The photo is saved to MediaStore and loaded again through CommonService, and the
                // Base64 copy is made in that load's callback.
                Uri tempUri = getImageUri(getApplicationContext(), photo);

                CommonService.setProfileImage(tempUri.toString(),
                        profileImage, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                pProfileImage = CommonService
                                        .getBase64EncodedProfileString(loadedImage);
                                checkIfUserVerified();
                            }
                        });

            }
			break;

		case Constants.PROFILE_ADD_SKILLS:
            // selectedSkills is replaced only on an OK result with data, so backing out keeps the
            // skills the next update sends.
            skillsBuilder = new StringBuilder();
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedSkills = new ArrayList<>();
                // Each PSkill is turned into a Skill, collected, and joined with the same comma
                // and line-break format initViews uses.
                SkillWrapper skillWrapper = (SkillWrapper) data.getSerializableExtra(getString(R.string.key_skills));
                int count = 0;
                for (PSkill skill : skillWrapper.getSelectedSkills()) {
                    count++;
                    selectedSkills.add(new Skill(skill.getType(), skill.getName()));
                    skillsBuilder.append(skill.getName());
                    if (count < skillWrapper.getSelectedSkills().size()) {
                        skillsBuilder.append(",\n");
                    }
                }
                // Writing the list back to the user means a later AddSkills launch starts from the
                // new selection.
                user.setSkills(selectedSkills);
                tSkills.setText(skillsBuilder.toString());
                tSkills.setTextColor(getResources().getColor(R.color.pBlack));
            }
			break;

		case Constants.PROFILE_JOB_TRACKER:
            if (resultCode == Activity.RESULT_OK) {
                // The tracker screen may have changed the alert distance, so the user is reloaded
                // and the buttons redrawn.
                updateUser();
            }
			break;

		case Constants.PROFILE_VERIFIED:
			if (resultCode == Activity.RESULT_OK) {
				// btnPurchase exists only if the upgrade dialog was opened, hence the null check.
				if (btnPurchase != null) {
					btnPurchase.setVisibility(View.GONE);	
				}
				bGetVerified.setVisibility(View.GONE);
			}
			break;

            case Constants.PROFILE_BUDDIES:
                if (resultCode == Activity.RESULT_OK){
                    // Keeps the returned buddies for the next profile update, then redraws the
                    // buttons from the reloaded user.
                    buddyList = (ArrayList<Buddy>) data.getSerializableExtra(getString(R.string.key_buddies));
                    updateUser();
                }
                break;
            case Constants.PROFILE_SOCIAL_MEDIA:
                if (resultCode == Activity.RESULT_OK){
                    // Stores the returned handles on the cached user so the button and icons
                    // reflect them right away.
                    user.setTwitter(data.getStringExtra(TWITTER));
                    user.setFacebook(data.getStringExtra(FACEBOOK));
                    formatSocialMediaButton();
                }
                break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the verification badge only for verified users.
	 */
	private void checkIfUserVerified() {
		iVerificationIcon
				.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
	}

    /**
     * Crops the middle square of the bitmap, using the shorter side as the square's edge. For
     * 400×300: the edge is 300 and cropW is 50, while cropH is -50, clamped to 0, so the crop is
     * (50, 0, 300, 300). For 300×400 the crop is (0, 50, 300, 300).
     */
    private static Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - ( height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }


    /**
     * Reads the image size first without decoding pixels, then doubles inSampleSize while both
     * halved dimensions stay at least 1024. For 4000×3000: at sample 1 the halves are 2000×1500,
     * so the sample becomes 2; at 2 they are 1000×750, so it stops and the image decodes at about
     * 2000×1500. Any Throwable, out-of-memory included, yields null.
     */
    public Bitmap decodeFile(String filePath) {
        // Decode image size
        Bitmap b;
        try{
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath,o2);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 1;
            while (o2.outWidth / o.inSampleSize / 2 >= 1024 && o2.outHeight / o.inSampleSize / 2 >= 1024) {
                o.inSampleSize *= 2;
            }
            //decode image file in correct size
            b = BitmapFactory.decodeFile(filePath, o);

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return b;
    }

    /**
     * Absolute path of the last camera output file with a "file:" prefix; it is saved in the
     * instance state.
     */
    private String mCurrentPhotoPath;

    private static final String PHOTO_NAME = "TempFile";

    /**
     * Creates an empty .jpg with the "TempFile" prefix in the public Pictures directory;
     * createTempFile adds a unique middle part to the name. It is static but takes the activity so
     * it can record the path there.
     */
    public static File createImageFile(ProfileActivity act) throws IOException {
        // Create an image file name
        String imageFileName = PHOTO_NAME;
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        act.setCurrentPhotoPath("file:" + image.getAbsolutePath());

        return image;
    }

    /**
     * Returns a new bitmap rotated by the given degrees around its origin, with filtering on.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Maps the EXIF orientation of the camera file to degrees. Any other orientation value, or a
     * failure to read the file, gives 0, so the photo is used unrotated.
     */
    public int imageNeededRotation(){
        try {
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath.replaceAll("file:", ""));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
                return 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                return 180;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Redraws the job tracker button as green and on, or grey and off, from pIsJobTrack.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void enableJobTrack() {
		if (pIsJobTrack) {
			setButtonBackground(bJobTracker, R.drawable.dark_green_btn);
			bJobTracker.setText(Html.fromHtml(String.format(
					getString(R.string.profile_job_tracker),
					getString(R.string.common_on))));
		} else {
			setButtonBackground(bJobTracker, R.drawable.grey_btn);
			bJobTracker.setText(Html.fromHtml(String.format(
					getString(R.string.profile_job_tracker),
					getString(R.string.common_off))));
		}
	}

    /**
     * When on, the label also shows the user's email, using the format that takes the email.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void enableRecovery() {
		if (pHasRecovery) {
			setButtonBackground(bRecovery, R.drawable.dark_green_btn);
			bRecovery.setText(Html.fromHtml(String.format(
					getString(R.string.profile_account_recovery_with_email),
					getString(R.string.common_on), user.getEmail())));
		} else {
			setButtonBackground(bRecovery, R.drawable.grey_btn);
			bRecovery.setText(Html.fromHtml(String.format(
					getString(R.string.profile_account_recovery),
					getString(R.string.common_off))));
		}
	}

	/**
	 * Inserts the bitmap into MediaStore titled "Title" and parses the returned location string as
	 * a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Queries the content Uri and reads the DATA column of the first row as a file path.
	 */
	public String getRealPathFromURI(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		return cursor.getString(idx);
	}

	/**
	 * The flag branch runs first and handles at most one flag, checked in this order: setup,
	 * update, profile save. The switch on the request type then handles the logout and tracking
	 * responses.
	 */
	@Override
	public void onConnectionSuccess(Response response) {
		if (isRecoverySetup) {
			isRecoverySetup = false;
			if (recoveryDialog != null) {
				recoveryDialog.dismiss();
			}
			showToast(getString(R.string.profile_toast_recovery_success));
			updateUser();
		} else if (isUpdateRecovery) {
			isUpdateRecovery = false;
			if (updateRecoveryDialog != null) {
				updateRecoveryDialog.dismiss();
			}
			showToast(getString(R.string.profile_toast_recovery_updated));
			updateUser();
		} else if (isProfileUpdate) {
			isProfileUpdate = false;
			showToast(getString(R.string.profile_toast_updated));
			// A saved profile closes the screen.
			finish();
		}

		switch (response.getRequest()) {

		case REQUEST_COMMON_LOGOUT:
			isLogout = false;
			PApplication.getInstance().sendAnalyticsAction(getString(R.string.logout));
            // The push alias is cleared before the local logout so this device stops receiving
            // pushes under the user's alias.
            UAirship.shared().getPushManager().setAlias(null);
			UserService.logout();
			showToast(getString(R.string.profile_toast_updated));
			Intent login = new Intent(this, SplashActivity.class);
			// NEW_TASK together with CLEAR_TASK removes every activity of the task, so back cannot
			// return to the profile.
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(login);
			break;

		case REQUEST_USER_UPDATE_USER_TRACKING:
			Intent jobTracker = new Intent(this, JobTrackerActivity.class);
			// Passes the current on or off state so the tracker screen can start from it.
			jobTracker.putExtra(getString(R.string.key_job_tracker), pIsJobTrack);
			startActivityForResult(jobTracker, Constants.PROFILE_JOB_TRACKER);
			break;

		default:
			break;

		}
	}

	@Override
	public void onError(ErrorCode errorCode) {
		// Code 423 shows the server's developer message. Code 500 is shown as a message that
		// depends on which flag is set. Any other code is not handled here.
		switch (errorCode.getCode()) {
		case 423:
			showToast(errorCode.getDeveloperMessage());
			break;

		case 500:
			if (isUpdateRecovery) {
				isUpdateRecovery = false;
				showToast(getString(R.string.profile_toast_error_incorrect_password));
			} else if (isProfileUpdate) {
				isProfileUpdate = false;
				showToast(getString(R.string.profile_toast_error_profile_update));
			} else if (isLogout) {
				isLogout = false;
				showToast(getString(R.string.profile_toast_logout_error));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void OnTextTyped(boolean textChanged, int view) {
		switch (view) {

		case R.id.edtEmailAddress:
			bSClearEmail.setVisibility(textChanged ? View.VISIBLE : View.GONE);
			if (!pHasRecovery) {
				enableSetupDone();
			} else {
				enableRecoveryDone();
			}
			break;

		case R.id.edtPassword:
			bSClearNewPassword.setVisibility(textChanged ? View.VISIBLE : View.GONE);
			if (!pHasRecovery) {
				enableSetupDone();
			} else {
				enableRecoveryDone();
			}
			break;

		case R.id.edtNewEmailAddress:
			// Fields that exist only in the change dialog always run the change validator.
			bUClearNewEmail.setVisibility(textChanged ? View.VISIBLE : View.GONE);
			enableRecoveryDone();
			break;

		case R.id.edtRePassword:
			bUClearPassword.setVisibility(textChanged ? View.VISIBLE : View.GONE);
			enableRecoveryDone();
			break;

		case R.id.edtConfirmPassword:
			bSClearRePassword.setVisibility(textChanged ? View.VISIBLE : View.GONE);
			if (!pHasRecovery) {
				enableSetupDone();
			} else {
				enableRecoveryDone();
			}
			break;

		default:
			break;

		}
	}

    /**
     * Called by createImageFile to record where the camera should write its photo.
     */
    public void setCurrentPhotoPath(String mCurrentPhotoPath) {
        this.mCurrentPhotoPath = mCurrentPhotoPath;
    }

    /**
     * The buddy count is put into the label format, so three buddies show "3"; a null or empty
     * list shows "0" on a grey button.
     */
    private void formatBuddyButton() {

		if (user.getBuddies() != null && !user.getBuddies().isEmpty()) {
			setButtonBackground(bAddBuddies, R.drawable.dark_green_btn);
			bAddBuddies.setText(Html.fromHtml(String.format(
					getString(R.string.profile_brief_my_buddy), user
							.getBuddies().size())));
		} else {
			setButtonBackground(bAddBuddies, R.drawable.grey_btn);
			bAddBuddies.setText(Html.fromHtml(String.format(
					getString(R.string.profile_brief_my_buddy), "0")));
		}

	}

    /**
     * The button is grey only when both Facebook and Twitter are null. Each icon reflects its own
     * network independently.
     */
    private void formatSocialMediaButton() {

        if (user.getFacebook() == null && user.getTwitter() == null) {

            setButtonBackground(bSocialMedia, R.drawable.grey_btn);
            bSocialMedia.setText(Html.fromHtml(String.format(
                    getString(R.string.profile_social_media_off))));
        } else {
            setButtonBackground(bSocialMedia, R.drawable.dark_green_btn);
            bSocialMedia.setText(Html.fromHtml(String.format(
                    getString(R.string.profile_social_media_on))));
        }

        imFacebook.setImageResource((user.getFacebook() != null) ? R.drawable.ico_fb_on : R.drawable.ico_fb_off);
        imTwitter.setImageResource((user.getTwitter() != null) ? R.drawable.ico_twitter_on : R.drawable.ico_twitter_off);
    }

}
