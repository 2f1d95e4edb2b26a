package winterwell.jtwitter;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for JTwitter's Twitter (not served by any registry). No Twitter service is reached:
 * setStatus keeps the post in the static list Twitter.published (oldest first) for tests to read,
 * and throws TwitterException.Repetition when the same screen name posts the same text as its
 * latest kept status. getSelf() is the user of the given screen name, with an id made from it.
 */
public class Twitter {

    /** A kept post: who posted it and its text. */
    public static final class Status {
        public final String screenName;
        public final String text;

        Status(String screenName, String text) {
            this.screenName = screenName;
            this.text = text;
        }
    }

    public static final class User {
        private final String screenName;

        User(String screenName) {
            this.screenName = screenName;
        }

        public String getScreenName() {
            return screenName;
        }

        public Long getId() {
            return Math.abs((long) screenName.hashCode());
        }
    }

    /** Everything posted so far, oldest first. */
    public static final List<Status> published = new ArrayList<Status>();

    private final String screenName;

    public Twitter(String screenName, OAuthSignpostClient client) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public User getSelf() {
        return new User(screenName);
    }

    public void setStatus(String text) {
        for (int i = published.size() - 1; i >= 0; i--) {
            Status status = published.get(i);
            if (status.screenName.equals(screenName)) {
                if (status.text.equals(text)) {
                    throw new TwitterException.Repetition("Status is a duplicate.");
                }
                break;
            }
        }
        published.add(new Status(screenName, text));
    }
}
