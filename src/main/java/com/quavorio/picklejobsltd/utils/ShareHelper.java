package com.quavorio.picklejobsltd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.baseclasses.PApplication;
import com.quavorio.picklejobsltd.baseclasses.PickleActivity;
import com.quavorio.picklejobsltd.baseclasses.PickleFragmentActivity;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.HashMap;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.TwitterException;
import winterwell.jtwitter.android.AndroidTwitterLogin;

/**
 * Lets the user share a message on Facebook, on Twitter or by SMS. Each show…Dialog method lists
 * the networks and maps the chosen row to a network code and a message text, then hands both to
 * shareMessage. shareMessage routes on that code. SMS opens the messaging app with the text,
 * Twitter opens an editable dialog that posts through jtwitter, and Facebook logs in through
 * SimpleFacebook if needed, then fetches the profile and publishes a feed. Results come back
 * through OnPostingCompleteListener, which the SMS choices pass as null. The helper holds
 * whichever activity its constructor received, and getActivity and getSimpleFacebook pick between
 * them.
 */
public class ShareHelper {
	/**
	 * onError receives a reason text, including "cancelled" when the Twitter dialog is cancelled.
	 * onPostSuccessfully receives "facebook" with the profile email, or "twitter" with a screen
	 * name.
	 */
	public interface OnPostingCompleteListener {
		void onError(String error);

		void onPostSuccessfully(String socialNetworkName, String userName);
	}

	/**
	 * Exactly one of these two is set, by whichever constructor was used; the other stays null.
	 */
	private PickleActivity mActivity;
	private PickleFragmentActivity mFragmentActivity;
	/**
	 * Routing codes compared only inside shareMessage; their values just need to differ from one
	 * another.
	 */
	private static final int SMS = 11;
	private static final int TWITTER = 22;
	private static final int FACEBOOK = 33;

	/**
	 * Prefers the fragment activity's SimpleFacebook, then the plain activity's, and falls back to
	 * the library singleton when neither is set.
	 */
	private SimpleFacebook getSimpleFacebook() {
		SimpleFacebook simple;
		if (mFragmentActivity != null) {
			simple = mFragmentActivity.getSimpleFacebook();
		} else if (mActivity != null) {
			simple = mActivity.getSimpleFacebook();
		} else {
			simple = SimpleFacebook.getInstance();
		}
		return simple;
	}

	private Activity getActivity() {
		return mFragmentActivity != null ? mFragmentActivity : mActivity;
	}

	public ShareHelper(PickleFragmentActivity activity) {
		mFragmentActivity = activity;
	}

	public ShareHelper(PickleActivity activity) {
		mActivity = activity;
	}

	/**
	 * Listener calls on the Facebook path may arrive later from library callbacks, after this
	 * method has returned.
	 */
	private void shareMessage(final String message, final int networkId,
			final OnPostingCompleteListener listener) {
		if (networkId == SMS) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(getActivity().getString(R.string.share_type),
					getActivity().getString(R.string.share_type_sms));
			PApplication
					.getInstance()
					.sendAnalyticsAction(
							getActivity().getString(
									R.string.update_user_request));
			// ACTION_SENDTO with an "sms:" URI opens a messaging app with sms_body prefilled; the
			// user sends it, so no listener call follows.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.putExtra("sms_body", message);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.setData(Uri.parse("sms:"));
			getActivity().startActivity(sendIntent);
		} else if (networkId == TWITTER) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(getActivity().getString(R.string.share_type),
					getActivity().getString(R.string.share_type_twitter));
			PApplication
					.getInstance()
					.sendAnalyticsAction(
							getActivity().getString(
									R.string.update_user_request));
			// Twitter posting waits for the dialog, where the user can edit the text before it is
			// sent.
			showTwitterDialog(message, listener);
		} else if (networkId == FACEBOOK) {
			// When no session is open, onLogin calls shareMessage again with the same arguments,
			// so once logged in the publishing branch below runs.
			if (!getSimpleFacebook().isLogin()) {
				OnLoginListener onLoginListener = new OnLoginListener() {
					@Override
					public void onLogin() {
						shareMessage(message, networkId, listener);
					}

					@Override
					public void onNotAcceptingPermissions(Permission.Type type) {
						if (listener != null) {
							listener.onError(String.format(
									"You didn't accept %s permissions",
									type.name()));
						}
					}

					// Login progress is not shown, so this callback does nothing.
					@Override
					public void onThinking() {

					}

					@Override
					public void onException(Throwable mThrowable) {
						if (listener != null) {
							listener.onError("Exception ocurred");
						}
					}

					@Override
					public void onFail(String reason) {
						if (listener != null) {
							listener.onError(reason);
						}
					}
				};
				getSimpleFacebook().login(onLoginListener);
			} else {
				// The profile is fetched before publishing so the success callback can report the
				// account's email.
				getSimpleFacebook().getProfile(new OnProfileListener() {
					@Override
					public void onComplete(final Profile response) {
						super.onComplete(response);

						OnPublishListener onPublishListener = new OnPublishListener() {

							@Override
							public void onComplete(String postId) {
								if (listener != null) {
									listener.onPostSuccessfully("facebook",
											response.getEmail());
								}
							}
						};

						// The feed name carries the message text; description, picture and link
						// come from string resources.
						Feed feed = new Feed.Builder()
								.setName(message)
								.setDescription(
										getActivity()
												.getString(
														R.string.share_facebook_description))
								.setPicture(
										getActivity().getString(
												R.string.share_facebook_image_url))
								.setLink(
										getActivity().getString(
												R.string.share_facebook_link))
								.build();
						// The publish result reaches onPublishListener, which reports only
						// success; the analytics call below runs in this callback right after
						// publish is called.
						getSimpleFacebook().publish(feed, true,
								onPublishListener);
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters
								.put(getActivity().getString(
										R.string.share_type),
										getActivity()
												.getString(
														R.string.share_type_facebook));
						PApplication
								.getInstance()
								.sendAnalyticsAction(
										getActivity().getString(
												R.string.update_user_request));
					}
				});
			}
		}
	}

	public void showShareDialog(final String message,
			final OnPostingCompleteListener listener) {
		// Row order Facebook, Twitter, SMS must stay in step with the which values 0, 1, 2 checked
		// in onClick. Any tap dismisses the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle(
						getActivity()
								.getString(R.string.share_dialog_title))
				.setSingleChoiceItems(new ArrayAdapter<String>(getActivity(),
						android.R.layout.select_dialog_item, new String[] {
								getActivity().getString(R.string.facebook),
								getActivity().getString(R.string.twitter),
								getActivity().getString(R.string.sms) }), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									shareMessage(message, FACEBOOK, listener);
								} else if (which == 1) {
									shareMessage(message, TWITTER, listener);
								} else if (which == 2) {
									shareMessage(message, SMS, null);
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Same three rows, but each message is a fixed resource string chosen per network, and the SMS
	 * row sends the Facebook text.
	 */
	public void showShareDialogJob(final OnPostingCompleteListener listener) {
		final Activity activity = getActivity();
		new AlertDialog.Builder(activity)
				.setTitle(
						activity.getString(R.string.share_dialog_title))
				.setSingleChoiceItems(new ArrayAdapter<String>(activity,
						android.R.layout.select_dialog_item, new String[] {
								activity.getString(R.string.facebook),
								activity.getString(R.string.twitter),
								activity.getString(R.string.sms) }), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									shareMessage(activity.getString(R.string.share_job_facebook), FACEBOOK, listener);
								} else if (which == 1) {
									shareMessage(activity.getString(R.string.share_job_twitter), TWITTER, listener);
								} else if (which == 2) {
									shareMessage(activity.getString(R.string.share_job_facebook), SMS, null);
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Same as showShareDialogJob, using the job-accepted strings; SMS again reuses the Facebook
	 * text.
	 */
	public void showShareDialogJobAccepted(
			final OnPostingCompleteListener listener) {
		final Activity activity = getActivity();
		new AlertDialog.Builder(activity)
				.setTitle(
						activity.getString(R.string.share_dialog_title))
				.setSingleChoiceItems(new ArrayAdapter<String>(activity,
						android.R.layout.select_dialog_item, new String[] {
								activity.getString(R.string.facebook),
								activity.getString(R.string.twitter),
								activity.getString(R.string.sms) }), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									shareMessage(activity.getString(R.string.share_job_accepted_facebook), FACEBOOK, listener);
								} else if (which == 1) {
									shareMessage(activity.getString(R.string.share_job_accepted_twitter), TWITTER, listener);
								} else if (which == 2) {
									shareMessage(activity.getString(R.string.share_job_accepted_facebook), SMS, null);
								}
								dialog.dismiss();
							}
						}).show();
	}

	public void showShareDialogJobCompleted(
			final OnPostingCompleteListener listener, final String price) {
		final Activity activity = getActivity();
		new AlertDialog.Builder(activity)
				.setTitle(
						activity.getString(R.string.share_dialog_title))
				.setSingleChoiceItems(new ArrayAdapter<String>(activity,
						android.R.layout.select_dialog_item, new String[] {
								activity.getString(R.string.facebook),
								activity.getString(R.string.twitter),
								activity.getString(R.string.sms) }), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Html.fromHtml(String.format(activity.getString(R.string.share_job_complete), price));
								if (which == 0) {
									// The price is inserted into share_job_complete with
									// String.format, and Html.fromHtml(...).toString() strips
									// markup so plain text is shared. For example, a price of
									// "25.00" fills the template's placeholder with that text.
									shareMessage(Html
											.fromHtml(
													String.format(
															activity.getString(R.string.share_job_complete),
															price)).toString(),
											FACEBOOK, listener);
								} else if (which == 1) {
									shareMessage(Html
											.fromHtml(
													String.format(
															activity.getString(R.string.share_job_complete),
															price)).toString(),
											TWITTER, listener);
								} else if (which == 2) {
									shareMessage(Html
											.fromHtml(
													String.format(
															activity.getString(R.string.share_job_complete),
															price)).toString(),
											SMS, null);
								}
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Only two rows here, so which is 0 for Facebook or 1 for Twitter and there is no SMS choice.
	 */
	public void showShareDialogFixerForTheDay(
			final OnPostingCompleteListener listener) {
		final Activity activity = getActivity();
		new AlertDialog.Builder(activity)
				.setTitle(
						activity.getString(R.string.share_dialog_title))
				.setSingleChoiceItems(new ArrayAdapter<String>(activity,
						android.R.layout.select_dialog_item, new String[] {
								activity.getString(R.string.facebook),
								activity.getString(R.string.twitter) }), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									shareMessage(
											activity.getString(R.string.share_fixer_for_the_day_facebook),
											FACEBOOK, listener);
								} else if (which == 1) {
									shareMessage(
											activity.getString(R.string.share_fixer_for_the_day_twitter),
											TWITTER, listener);
								}

								dialog.dismiss();
							}
						}).show();
	}

	public void showTwitterDialog(final String message,
			final OnPostingCompleteListener listener) {
		final Activity activity = getActivity();
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(activity.getString(R.string.twitter_dialog_title));
		alert.setMessage(activity.getString(R.string.twitter_dialog_message));

		// The message is placed in an EditText so the user can change the text before it is
		// posted.
		final EditText input = new EditText(activity);
		int margin = activity.getResources().getDimensionPixelSize(
				R.dimen.twitter_dialog_margin);
		input.setPadding(margin, margin, margin, margin);
		input.setText(message);
		alert.setView(input);

		alert.setPositiveButton(getActivity().getString(R.string.button_send),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The text is read when Send is pressed, so edits made in the dialog are
						// what gets posted.
						final String value = input.getText().toString();

						// A stored username is taken to mean saved OAuth tokens exist; when it is
						// null or empty, the login flow runs first.
						if (TextUtils.isEmpty(Preferences.getTwitterUsername())) {
							AndroidTwitterLogin atl = new AndroidTwitterLogin(
									getActivity(),
									getActivity().getString(
											R.string.twitter_api_key),
									activity.getString(R.string.twitter_api_secret),
									getActivity().getString(
											R.string.twitter_api_callback)) {
								@Override
								protected void onSuccess(Twitter jtwitter,
										String[] tokens) {
									// Saving the screen name here means the next share skips login
									// and takes the token branch below.
									Preferences.setTwitterUsername(jtwitter
											.getScreenName());
									// Tokens are saved in this order and read back in the same
									// order into OAuthSignpostClient below, so the order must not
									// change.
									Preferences.setTwitterToken1(tokens[0]);
									Preferences.setTwitterToken2(tokens[1]);
									try {
										// On the first share the status is posted inside
										// onSuccess, and a TwitterException goes to onError
										// instead of the success callback.
										jtwitter.setStatus(value);
										if (listener != null) {
											// This path asks Twitter for the account's screen
											// name; the token branch below reports the stored name
											// instead.
											listener.onPostSuccessfully(
													"twitter", jtwitter
															.getSelf()
															.getScreenName());
										}
									} catch (TwitterException ex) {
										if (listener != null) {
											listener.onError(ex.toString());
										}
									}
								}
							};
							atl.run();
						} else {
							// Builds the client from the app key and secret plus the two saved
							// tokens, with no new login prompt.
							OAuthSignpostClient oauthClient = new OAuthSignpostClient(
									getActivity()
											.getString(R.string.twitter_api_key),
									activity.getString(R.string.twitter_api_secret),
									Preferences.getTwitterToken1(),
									Preferences.getTwitterToken2());
							final Twitter twitter = new Twitter(
									Preferences.getTwitterUsername(),
									oauthClient);
							// The status is posted off the main thread. A failure, a Repetition
							// too, is passed to onError, and is no success.
							new AsyncTask<Void, Void, TwitterException>() {
								@Override
								protected TwitterException doInBackground(Void... params) {
									try {
										twitter.setStatus(value);
									} catch (TwitterException ex) {
										return ex;
									}
									return null;
								}

								@Override
								protected void onPostExecute(TwitterException ex) {
									if (ex != null) {
										if (listener != null) {
											listener.onError(ex.toString());
										}
										return;
									}
									// On success the stored username is reported without asking
									// Twitter again.
									if (listener != null) {
										listener.onPostSuccessfully("twitter",
												Preferences.getTwitterUsername());
									}
								}
							}.execute();
						}
					}
				});

		// Cancelling reports "cancelled" through onError, so callers see a cancel in the same
		// place as a failure.
		alert.setNegativeButton(
				getActivity().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (listener != null) {
							listener.onError("cancelled");
						}
					}
				});

		alert.show();
	}
}
