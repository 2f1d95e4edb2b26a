/*
 * Edits up to three buddy contacts (name, email, phone) for the logged-in user and sends them with
 * the profile update. Existing buddies come in the user_buddies extra and fill three fixed rows.
 * On submit the rows are read back into mBuddies and validated. If they pass, the profile picture
 * is fetched and encoded in a background task, the profile is posted, and the buddies are set as
 * the activity result straight away. The activity finishes when the update request succeeds.
 */
package com.quavorio.picklejobsltd.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Buddy;
import com.quavorio.picklejobsltd.model.PProfile;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BriefMyBuddyActivity extends PickleActivity implements VPAPIRequest.OnNetworkListener{
	
	private ArrayList<Buddy> mBuddies = new ArrayList<>();
	/**
	 * Keys 0 to 2 map to the three row layouts; valueAt walks them in key order, so row order
	 * becomes buddy order.
	 */
	private SparseArray<BuddyViewHolder> mBuddyViews = new SparseArray<>();
	private static final String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PApplication.getInstance().sendAnalyticsAction(getString(R.string.setup_buddies));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brief_my_buddy);
		
		// Only the first three buddies get a row; indexOfKey skips any buddy beyond index 2.
		mBuddies = getIntent().getExtras().getParcelableArrayList("user_buddies");
		
		mBuddyViews.put(0, bindView((RelativeLayout) findViewById(R.id.brief_buddy_1)));
		mBuddyViews.put(1, bindView((RelativeLayout) findViewById(R.id.brief_buddy_2)));
		mBuddyViews.put(2, bindView((RelativeLayout) findViewById(R.id.brief_buddy_3)));
		
		// All three rows share the same child ids, so row-specific hints are set here; the first
		// row keeps the layout's hint.
		mBuddyViews.get(1).name.setHint(R.string.buddy_hint_name_two);
		mBuddyViews.get(2).name.setHint(R.string.buddy_hint_name_three);
		
		for(int i = 0; i < mBuddies.size(); i++) {
			if(mBuddyViews.indexOfKey(i) >= 0) {
				mBuddyViews.get(i).name.setText(mBuddies.get(i).getName());
				mBuddyViews.get(i).email.setText(mBuddies.get(i).getEmail());
				mBuddyViews.get(i).phone.setText(mBuddies.get(i).getPhoneNumber());
			}
		}
		
	}


	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imClose:
			Utils.hideKeyboard(this);
			finish();
			break;
		case R.id.imSubmit:
			if(updateAndValidateBuddyData()) {
				final PUser user = UserService.getLoggedInUser();
				// The picture is downloaded off the main thread, then the profile is sent. A user
				// with no picture yet, or whose picture can't be read, sends none.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String profileImage = null;
						if (user.getProfileImageUrl() != null) {
							try {
								URL profilePictureURL = new URL(user.getProfileImageUrl());
								InputStream stream = profilePictureURL.openConnection().getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(stream);
								profileImage = CommonService.getBase64EncodedProfileString(bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return profileImage;
					}

					@Override
					protected void onPostExecute(String profileImage) {
						new VPAPIRequest(BriefMyBuddyActivity.this, getString(R.string.popup_updating_profile)).execute(new APIData(
								PickleAPI.updateProfile(), GSON().toJson(new PProfile(user.getName(), profileImage, user.getSkills(), mBuddies)).toString(),
								EHttp.POST, BriefMyBuddyActivity.this, ERequest.REQUEST_USER_UPDATE, true));
					}
				}.execute();
				// The result is set right away, before the background task and request complete;
				// the screen stays open until onConnectionSuccess.
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra(getString(R.string.key_buddies), mBuddies);
				setResult(RESULT_OK, intent);
			}
			// Runs on every submit, including when validation fails and the activity stays open.
			Utils.hideKeyboard(this);
			break;
		
		default:
			break;
		}


	}
	
	/**
	 * Clears mBuddies and rebuilds it from the rows, stopping at the first failing row with a
	 * toast. A name needs an email or a phone, a non-empty email must match EMAIL_PATTERN, and a
	 * non-empty phone must pass isGlobalPhoneNumber. Only rows with a name are kept, so a row
	 * holding just an email is checked but dropped. On failure mBuddies holds only the named rows
	 * before the failing one.
	 */
	private boolean updateAndValidateBuddyData() {
		mBuddies.clear();
		boolean isValid = true;
		for(int i = 0; i < mBuddyViews.size(); i++) {
			Buddy buddy = new Buddy();
			buddy.setName(mBuddyViews.valueAt(i).name.getText().toString());
			buddy.setEmail(mBuddyViews.valueAt(i).email.getText().toString());
			buddy.setPhoneNumber(mBuddyViews.valueAt(i).phone.getText().toString());
			
			if(!TextUtils.isEmpty(buddy.getName()) && TextUtils.isEmpty(buddy.getEmail()) && TextUtils.isEmpty(buddy.getPhoneNumber())) {
				showLongToast(getString(R.string.error_buddy_no_contact));
				isValid = false;
				break;
			}
			
			if(!TextUtils.isEmpty(buddy.getEmail()) && !isValidEmail(buddy.getEmail())) {
				showLongToast(getString(R.string.popup_invalid_email));
				isValid = false;
				break;
			}
			 
			if(!TextUtils.isEmpty(buddy.getPhoneNumber()) && !isValidNumber(buddy.getPhoneNumber())) {
				showLongToast(getString(R.string.popup_invalid_phone_number));
				isValid = false;
				break;
			}
			
			if(!TextUtils.isEmpty(buddy.getName())) {
				mBuddies.add(buddy);
			}
			  
		}
		
		return isValid;
	}

	private BuddyViewHolder bindView(RelativeLayout view) {
		BuddyViewHolder buddyViewHolder = new BuddyViewHolder();
		// Looks up the children inside the given row, which is what lets the same ids serve all
		// three rows.
		buddyViewHolder.name = (EditText) view.findViewById(R.id.name_buddy_one);
		buddyViewHolder.email = (EditText) view.findViewById(R.id.email_buddy_one);
		buddyViewHolder.phone = (EditText) view.findViewById(R.id.phone_buddy_one);
		return buddyViewHolder;
	}
	
	private boolean isValidNumber(String phoneNumber) {
		return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber);
	}
	
	private boolean isValidEmail(String email) {
		Pattern p = Pattern.compile(EMAIL_PATTERN);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	@Override
	public void onConnectionSuccess(Response response) {
		finish();
	}

	private class BuddyViewHolder {

		protected EditText name;
		protected EditText email;
		protected EditText phone;
	}
	
	
}
