/*
 * Lets the user link or unlink Facebook and Twitter accounts and then submit them with the rest of
 * the profile. The two id fields are the shared state. A null id means the account is not linked,
 * and both ids start from the launching intent's extras. Every login or logout callback changes a
 * field and then calls formatButtons, so the buttons always reflect the fields. On submit, a
 * background task fetches the profile image, then posts a JSON profile carrying both ids, and the
 * screen closes when the request reports success through onConnectionSuccess.
 */
package com.quavorio.picklejobsltd.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.enumeration.EHttp;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.PProfile;
import com.quavorio.picklejobsltd.model.PUser;
import com.quavorio.picklejobsltd.networking.APIData;
import com.quavorio.picklejobsltd.networking.PickleAPI;
import com.quavorio.picklejobsltd.networking.Response;
import com.quavorio.picklejobsltd.networking.VPAPIRequest;
import com.quavorio.picklejobsltd.services.CommonService;
import com.quavorio.picklejobsltd.services.UserService;
import com.quavorio.picklejobsltd.utils.Utils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.android.AndroidTwitterLogin;

public class SocialMediaActivity extends PickleActivity {

  /**
   * Linked account ids. The Facebook value is the profile id from the SDK, and the Twitter value
   * is the numeric user id turned into a string.
   */
  private String twitter, facebook;
  private Button bFacebook, bTwitter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    PApplication.getInstance().sendAnalyticsAction(getString(R.string.setup_social_media));
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_social_media);
    Bundle extras = getIntent().getExtras();

    bFacebook = (Button) findViewById(R.id.btnFacebook);
    bTwitter = (Button) findViewById(R.id.btnTwitter);

    // Ids the caller already knows. formatButtons below needs these and the two buttons above, so
    // it must run after both are set.
    twitter = extras.getString("twitter");
    facebook = extras.getString("facebook");

    formatButtons();
  }

  /**
   * Dispatches clicks by view id. The submit branch downloads the current profile image off the
   * main thread, then sends the update.
   */
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnFacebook:
        // The button toggles on the current id. With no id it logs in and then fetches the
        // profile; with an id it logs out. The empty fail, exception, thinking and
        // refused-permission callbacks leave both the id and the button unchanged.
        if (facebook == null) {
          getSimpleFacebook().login(new OnLoginListener() {

            @Override
            public void onLogin() {
              getSimpleFacebook().getProfile(new OnProfileListener() {
                @Override
                public void onComplete(Profile response) {
                  super.onComplete(response);
                  // The id is stored only once the profile arrives, so a login whose profile fetch
                  // never completes still shows the account as unlinked.
                  facebook = response.getId();
                  formatButtons();
                }
              });
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {}
            @Override
            public void onThinking() {}
            @Override
            public void onException(Throwable throwable) {}
            @Override
            public void onFail(String reason) {}
          });
        } else {
          getSimpleFacebook().logout(new OnLogoutListener() {

            @Override
            public void onLogout() {
              facebook = null;
              formatButtons();
            }

            @Override
            public void onThinking() {}
            @Override
            public void onException(Throwable throwable) {}
            @Override
            public void onFail(String reason) {}
          });
        }
        break;
      case R.id.btnTwitter:
        // Starts the OAuth flow with the key, secret and callback held in resources. Unlike
        // Facebook, a tap while linked starts a new login rather than unlinking. Only a failed
        // login clears the id, which shows the account as unlinked.
        new AndroidTwitterLogin(this, getString(R.string.twitter_api_key), getString(R.string.twitter_api_secret), getString(R.string.twitter_api_callback)) {

          @Override
          protected void onSuccess(Twitter jtwitter2, String[] accessToken) {
            twitter = String.valueOf(jtwitter2.getSelf().getId());
            formatButtons();
          }

          @Override
          protected void onFail(Exception e) {
            twitter = null;
            formatButtons();
          }
        }.run();
        break;
      case R.id.imClose:
        Utils.hideKeyboard(this);
        finish();
        break;
      case R.id.imSubmit:
        // Held final so both halves of the anonymous task read the same user.
        final PUser currentUser = UserService.getLoggedInUser();

        new AsyncTask<Void, Void, String>() {
          @Override
          protected String doInBackground(Void... params) {
            // The update payload carries the photo as a Base64 string, so the current image is
            // fetched and re-encoded on every submit. A user with no picture yet, or whose picture
            // can't be read, sends none.
            String photoString = null;
            if (currentUser.getProfileImageUrl() != null) {
              try {
                URL url = new URL(currentUser.getProfileImageUrl());
                InputStream in = url.openConnection().getInputStream();
                Bitmap photo = BitmapFactory.decodeStream(in);

                photoString = CommonService.getBase64EncodedProfileString(photo);
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            return photoString;
          }

          @Override
          protected void onPostExecute(String photoString) {
            // The keys match the extras read in onCreate. An unlinked service goes in with a null
            // value.
            Map<String, String> map = new HashMap<>();
            map.put("facebook", facebook);
            map.put("twitter", twitter);

            String userData = GSON().toJson(
                    new PProfile(
                            currentUser.getName(),
                            photoString,
                            currentUser.getSkills(),
                            currentUser.getBuddies(),
                            map)
            );

            // This activity serves as the callback target, so a successful update reaches
            // onConnectionSuccess and closes the screen.
            new VPAPIRequest(SocialMediaActivity.this, getString(R.string.popup_updating_profile)).execute(new APIData(PickleAPI.updateProfile(), userData, EHttp.POST, SocialMediaActivity.this, ERequest.REQUEST_USER_UPDATE, true));
          }
        }.execute();

        // The result is set as soon as submit is tapped, before the photo download or the request
        // finishes. It carries the ids as they stand at that moment, whether or not the update
        // later succeeds.
        Intent out = new Intent();
        out.putExtra("twitter", twitter);
        out.putExtra("facebook", facebook);
        setResult(RESULT_OK, out);
        break;
    }
  }

  @Override
  public void onConnectionSuccess(Response r) {
    finish();
  }

  /**
   * Redraws both buttons from the id fields. A null id gives a grey button with the link label,
   * and a set id gives a dark green one with the unlink label. Each label fills the
   * social_media_button format with the service name and the action text, and the result is
   * rendered as HTML.
   */
  private void formatButtons() {
    if (facebook == null) {
      setButtonBackground(bFacebook, R.drawable.grey_btn);
      bFacebook.setText(Html.fromHtml(String.format(getString(R.string.social_media_button), getString(R.string.social_media_facebook), getString(R.string.social_media_link))));
    } else {
      setButtonBackground(bFacebook, R.drawable.dark_green_btn);
      bFacebook.setText(Html.fromHtml(String.format(getString(R.string.social_media_button), getString(R.string.social_media_facebook), getString(R.string.social_media_unlink))));
    }

    if (twitter == null) {
      setButtonBackground(bTwitter, R.drawable.grey_btn);
      bTwitter.setText(Html.fromHtml(String.format(getString(R.string.social_media_button), getString(R.string.social_media_twitter), getString(R.string.social_media_link))));
    } else {
      setButtonBackground(bTwitter, R.drawable.dark_green_btn);
      setButtonBackground(bTwitter, R.drawable.dark_green_btn);
      bTwitter.setText(Html.fromHtml(String.format(getString(R.string.social_media_button), getString(R.string.social_media_twitter), getString(R.string.social_media_unlink))));
    }
  }

}
