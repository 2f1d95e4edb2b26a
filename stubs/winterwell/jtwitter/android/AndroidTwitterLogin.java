package winterwell.jtwitter.android;

import android.app.Activity;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

/*
 * Stand-in for JTwitter's AndroidTwitterLogin (not served by any registry). No browser or OAuth
 * exchange: run() signs in at once as a local identity whose screen name is the Java system
 * property "stub.twitter.user" (default "pickle_tester") and calls onSuccess with its Twitter and
 * two access tokens made from the name. With the property set to an empty string the sign-in is
 * turned down: run() calls onFail and not onSuccess.
 */
public abstract class AndroidTwitterLogin {

    private final String consumerKey;
    private final String consumerSecret;

    public AndroidTwitterLogin(Activity activity, String consumerKey, String consumerSecret,
            String callbackUrl) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void run() {
        String screenName = System.getProperty("stub.twitter.user", "pickle_tester");
        if (screenName.isEmpty()) {
            onFail(new Exception("Twitter sign-in turned down"));
            return;
        }
        String[] tokens = { "token-" + screenName, "secret-" + screenName };
        onSuccess(new Twitter(screenName, new OAuthSignpostClient(consumerKey, consumerSecret,
                tokens[0], tokens[1])), tokens);
    }

    protected abstract void onSuccess(Twitter twitter, String[] accessToken);

    /** Called on a failed or turned-down sign-in. */
    protected void onFail(Exception e) {
    }
}
