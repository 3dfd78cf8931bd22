package app.core;

import android.os.AsyncTask;
import android.util.Base64;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.TwitterTokenType;
import com.telteno.key.internal.http.TwitterTweet;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A utility class to query Twitter for tweets from a given handle and look
 * for a given keyword. If a match is found, raise an alert.
 */
final public class TwitterAlertSync {
    private static long decodeKey;
    private static char[] encodedChars;
    static String screenName;
    static String hackedKeyword;
    static boolean showAll = false;

    static {
        decodeKey = 6917279413275056013L;
        encodedChars = new char[]{};
        screenName = decode(132, 10, '\0').intern();
        hackedKeyword = decode(142, 6, '\0').intern();
    }

    /**
     * A callback which this class objects to get the user timelines for the given profile.
     */
    private static class UserTimelineCallback implements Callback {

        @Override
        public final void onResponse(Object output, ResponseInfo responseInfo) {
            processTweets((ArrayList) output);
        }

        @Override
        public final void onFailure(ErrorInfo error) {
            BusProvider.getInstance().post(new AlertsEvent(error.toString()));
        }
    }

    /**
     * A callback which this class objects to get the user timelines for the given profile
     * since a specific timeline ID.
     */
    private static class SinceTimelineCallback implements Callback {

        @Override
        public final void onResponse(Object output, ResponseInfo responseInfo) {
            processTweets((ArrayList) output);
        }

        @Override
        public final void onFailure(ErrorInfo error) {
            BusProvider.getInstance().post(new AlertsEvent(error.toString()));
        }
    }

    /**
     * A callback which this class objects to request twitter token.
     */
    private static class TokenCallback implements Callback {

        @Override
        public final void onResponse(Object output, ResponseInfo responseInfo) {
            //Request guest token with twitter token
            requestGuestToken(((TwitterTokenType) output).getAccessToken());
        }

        @Override
        public final void onFailure(ErrorInfo error) {
            BusProvider.getInstance().post(new AlertsEvent(error.toString()));
        }
    }

    /**
     * A callback which this class objects to request guest token.
     */
    private static class GuestTokenCallback implements Callback {

        /**
         * The access token passed on to the timeline requests.
         */
        private String accessToken = null;

        GuestTokenCallback(String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public final void onResponse(Object output, ResponseInfo responseInfo) {
            TwitterTokenType token = (TwitterTokenType) output;
            //Check for last alert timeline ID, if empty then get all tweets else get since id.
            String lastAlertId = PreferenceStore.getString("alert_since_id");
            if (lastAlertId.isEmpty() || isShowAll()) {
                //Get all timelines.
                fetchUserTimeline(accessToken, token.getGuestToken());
            } else {
                //Get timelines since last ID.
                fetchSinceTimeline(accessToken, token.getGuestToken(), lastAlertId);
            }
        }

        @Override
        public final void onFailure(ErrorInfo error) {
            BusProvider.getInstance().post(new AlertsEvent(error.toString()));
        }
    }

    /**
     * Query the Twitter feed of the configured handle for all time.
     *
     * @param accessToken The access token sent in the authorization header.
     * @param guestToken The guest token.
     */
    static void fetchUserTimeline(final String accessToken, final String guestToken) {
        if (accessToken == null) return;

        HttpClient.getTwitterService().getUserTimeline(decode(105, 7, '\0').intern() + accessToken, 60,
                true, screenName, decode(112, 8, '\u1c28').intern(),
                guestToken, new UserTimelineCallback());
    }

    /**
     * Query the Twitter feed of the configured handle since a given timeline ID.
     *
     * @param accessToken The access token sent in the authorization header.
     * @param sinceId    The last Twitter timeline ID known to us.
     * @param guestToken The guest token.
     */
    static void fetchSinceTimeline(final String accessToken, final String guestToken, final String sinceId) {
        if (accessToken == null) return;

        HttpClient.getTwitterService().getUserTimelineSince(decode(105, 7, '\0').intern() + accessToken, 60,
                true, screenName, sinceId,
                decode(112, 8, '\u1c28').intern(), guestToken, new SinceTimelineCallback());
    }


    static boolean isShowAll() {
        return showAll;
    }

    /**
     * Start alerts for Twitter feeds.
     */
    public static void startAlerts(boolean showAll) {
        if (!"ExampleVault".isEmpty()) {
            screenName = "ExampleVault";
        }
        if (!"hacked".isEmpty()) {
            hackedKeyword = "hacked";
        }
        TwitterAlertSync.showAll = showAll;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void[] params) {
                requestToken();
                return null;
            }
        }.execute();
    }

    /**
     * Request an access token with the encoded credentials.
     */
    static void requestToken() {
        try {
            HttpClient.getTwitterService().getToken(decode(0, 6, '\0').intern() + Base64.encodeToString(
                    decode(6, 76, '\0').intern().getBytes(decode(100, 5, '\0').intern()), Base64.NO_WRAP),
                    decode(82, 18, '\u7327').intern(),
                    new TokenCallback());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Query a guest token.
     */
    static void requestGuestToken(String twitterToken) {
        HttpClient.getTwitterService().getGuestToken(
                decode(105, 7, '\0').intern() + twitterToken, new GuestTokenCallback(twitterToken));
    }

    /**
     * Process the retrieved feeds and see if there are any hits against
     * the given keyword.
     *
     * @param feeds The feeds to search.
     */
    static void processTweets(final ArrayList<TwitterTweet> feeds) {
        final ArrayList<TwitterTweet> matches = new ArrayList<>();
        for (final TwitterTweet feed : feeds) {
            final JsonArray entities = new Gson().toJsonTree(
                    feed.getEntities()).getAsJsonObject().get(decode(120, 8, '\u644f').intern()).getAsJsonArray();
            final Iterator<JsonElement> iterator = entities.iterator();
            while (iterator.hasNext()) {
                final JsonElement next = iterator.next();
                if (next != null) {
                    JsonObject tree = next.getAsJsonObject();
                    if (tree.get(decode(128, 4, '\0').intern()).getAsString().equalsIgnoreCase(hackedKeyword)) {
                        matches.add(feed);
                        break;
                    }
                }
            }
        }

        /** If not total feeds, then provide no of new feeds. */
        if (matches.size() > 0) {
            if (!showAll) {
                AlertStats.unreadCount = matches.size();
            }
        }

        AlertsEvent alertsEvent = new AlertsEvent(null);
        alertsEvent.tweets = matches;
        BusProvider.getInstance().post(alertsEvent);
    }

    /**
     * Decodes a string from the packed character table.
     */
    static String decode(int offset, int length, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }
}
