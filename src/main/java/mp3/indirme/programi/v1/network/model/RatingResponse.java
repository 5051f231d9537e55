/*
 * Gson target for a rating answer: an enabled flag, general texts, and one message field for each
 * star count from one to five.
 */
package mp3.indirme.programi.v1.network.model;

public class RatingResponse {
    public Rating rating;

    public static class Rating {
        public boolean enabled;
        public String message;
        public String repeatMessage;
        public String oneStarMessage;
        public String twoStarMessage;
        public String threeStarMessage;
        public String fourStarMessage;
        public String fiveStarMessage;
    }
}
