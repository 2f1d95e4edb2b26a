/*
 * Shows a user's profile header and the ratings that user received, with two tabs: ratings as a
 * fixer and ratings as a customer. The user ID from the intent keys both the local user lookup and
 * the ratings query. Choosing a tab sets ratingType, sends a GET for that user's ratings and
 * re-reads the list from the database. The list is re-read again on resume and after each
 * successful response. ProfileRatingAdapter draws the rows.
 */
package com.quavorio.picklejobsltd.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.database.DBAdapter;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERatingType;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.Extra;
import com.quavorio.picklejobsltd.model.PRating;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.UIUtils;

import java.util.ArrayList;

public class ProfileRatingActivity extends PickleActivity {

    private PUser user;
    private TextView lName, lNoRatings, lSkills, lPersonType;
    private ImageView iProfile, iVerificationIcon, imTwitter, imFacebook;
    private ListView lRatingProfiles;
    private Button bCustomers, bFixers;
    private RatingBar rUserRating;
    /**
     * Holds an ERatingType ordinal. It stays at the int default of 0 until a tab is chosen, and
     * setUserDetails chooses one only when the user is found.
     */
    private int ratingType;
    private ProfileRatingAdapter profileRatingAdapter;
    private String userID, userName;
    private DBAdapter dbAdapter = DBAdapter.getInstance();
    private ArrayList<PRating> ratings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_rating);
        PApplication.getInstance().sendAnalyticsAction(getString(R.string.user_profile));
        bindViews();
        setUserDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list loads from the database at once and
        // again each time the screen returns.
        refreshAdapter();
    }

    public void bindViews() {
        iProfile = (ImageView) findViewById(R.id.imProfilePicture);
        rUserRating = (RatingBar) findViewById(R.id.rUserRating);
        bCustomers = (Button) findViewById(R.id.btnCustomers);
        bFixers = (Button) findViewById(R.id.btnFixer);
        lPersonType = (TextView) findViewById(R.id.lblPersonType);
        lName = (TextView) findViewById(R.id.lblName);
        lNoRatings = (TextView) findViewById(R.id.lblNoRatings);
        lSkills = (TextView) findViewById(R.id.lblSkills);
        lRatingProfiles = (ListView) findViewById(R.id.listProfiles);
        iVerificationIcon = (ImageView) findViewById(R.id.verificationIcon);
        imTwitter = (ImageView) findViewById(R.id.imTwitter);
        imFacebook = (ImageView) findViewById(R.id.imFacebook);
    }

    public void setUserDetails() {
        userID = getIntent().getStringExtra(getString(R.string.key_userid));
        // The user record comes from the local database. When it is missing, the header fields are
        // left as they are, no tab is chosen and no request is sent.
        user = dbAdapter.getUser().getUserInfo(userID);
        if (user != null) {
            userName = user.getFirstName();
            lName.setText(userName);
            rUserRating.setRating(user.getRating());
            lSkills.setText(UserService.getSkills(false));
            CommonService.setProfileImage(user.getProfileImageUrl(), iProfile);
            iVerificationIcon.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
            // Starts on the fixer tab, which also sends the first ratings request.
            enableSwitchButton(bFixers);
        }
        // Each social icon uses its "on" drawable only when the user exists and has that link set;
        // otherwise it uses the "off" drawable.
        imFacebook.setImageResource(user != null && user.getFacebook() != null ? R.drawable.ico_fb_on : R.drawable.ico_fb_off);
        imTwitter.setImageResource(user != null && user.getTwitter() != null ? R.drawable.ico_twitter_on : R.drawable.ico_twitter_off);
    }

    public void refreshUserProfile() {
        // The Extra carries the same user ID and rating type as the URL along with the request.
        Extra extra = new Extra();
        extra.setUserName(userID);
        extra.setRatingType(ratingType);
        new VPAPIRequest(this, null).execute(new APIData(
                PickleAPI.getUserProfileRating(userID, ratingType), null, EHttp.GET, ProfileRatingActivity.this, ERequest.REQUEST_USER_RATING, true, extra));
    }

    private void refreshAdapter() {
        // Each call builds a new adapter from a fresh database query. The empty label shows only
        // when the query returns no ratings.
        ratings = dbAdapter.getRating().getRatingsForUser(userID, ratingType);
        profileRatingAdapter = new ProfileRatingAdapter(this, ratings);
        lRatingProfiles.setAdapter(profileRatingAdapter);
        lNoRatings.setVisibility(ratings.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imBack:
                finish();
                break;
            case R.id.btnFixer:
                enableSwitchButton(bFixers);
                break;
            case R.id.btnCustomers:
                enableSwitchButton(bCustomers);
                break;
            default:
                break;
        }
    }

    public void enableSwitchButton(Button button) {
        // Any button other than bFixers takes the customer branch. The fixer tab maps to
        // RATING_EMPLOYEE and the customer tab to RATING_EMPLOYER.
        if (button.equals(bFixers)) {
            bFixers.setTextColor(getResources().getColor(R.color.pFontWhite));
            UIUtils.setBackgroundForButton(bFixers, R.drawable.blue_btn);
            bCustomers.setTextColor(getResources().getColor(R.color.pFontBlue));
            UIUtils.setBackgroundForButton(bCustomers, R.drawable.profile_btn);
            lPersonType.setText(String.format(getString(R.string.user_profile_as_fixer), userName));
            ratingType = ERatingType.RATING_EMPLOYEE.ordinal();
        } else {
            bCustomers.setTextColor(getResources().getColor(R.color.pFontWhite));
            UIUtils.setBackgroundForButton(bCustomers, R.drawable.blue_btn);
            bFixers.setTextColor(getResources().getColor(R.color.pFontBlue));
            UIUtils.setBackgroundForButton(bFixers, R.drawable.profile_btn);
            lPersonType.setText(String.format(getString(R.string.user_profile_as_customer), userName));
            ratingType = ERatingType.RATING_EMPLOYER.ordinal();
        }
        // ratingType must be set before these calls, because both the request and the database
        // query read it. Stored ratings show at once and are re-read when the response arrives.
        refreshUserProfile();
        refreshAdapter();
    }

    @Override
    public void onConnectionSuccess(Response response) {
        // The base class handles the response first; then the list is re-read from the database.
        super.onConnectionSuccess(response);
        refreshAdapter();
    }
}
