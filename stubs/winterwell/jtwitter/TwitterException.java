package winterwell.jtwitter;

/*
 * Stand-in for JTwitter's TwitterException (not served by any registry), with the nested
 * Repetition that the stand-in Twitter throws when a user posts the same text as their latest
 * status.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public static class Repetition extends TwitterException {

        public Repetition(String message) {
            super(message);
        }
    }
}
