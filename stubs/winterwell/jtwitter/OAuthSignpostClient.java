package winterwell.jtwitter;

/*
 * Stand-in for JTwitter's OAuthSignpostClient (not served by any registry): holds the app's key
 * and secret and the user's two access tokens. Nothing is signed or sent.
 */
public class OAuthSignpostClient {

    private final String consumerKey;
    private final String consumerSecret;
    private final String accessToken;
    private final String accessTokenSecret;

    public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken,
            String accessTokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }
}
