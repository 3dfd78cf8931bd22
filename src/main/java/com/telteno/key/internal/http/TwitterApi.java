/*
 * Declares the Twitter calls that HttpClient builds against TWITTER_BASIC_URL: fetching bearer and
 * guest tokens, reading a user's timeline, and checking rate limits. Every call takes the
 * Authorization header value from its caller. The timeline and rate-limit calls also send the
 * guest token as the x-guest-token query parameter.
 */
package com.telteno.key.internal.http;

import java.util.ArrayList;

import app.core.Callback;
import app.core.Field;
import app.core.FormUrlEncoded;
import app.core.Get;
import app.core.Header;
import app.core.Headers;
import app.core.Post;
import app.core.Query;

/**
 * Twitter api end point and request/response definitions.
 */
public interface TwitterApi {
    // Twitter API uses another BASE URL
    public static final String TWITTER_BASIC_URL = "https://api.twitter.com";

    /**
     * Sends grant_type as a form field with the form-encoded content type set explicitly; the
     * token comes back as a TwitterTokenType.
     */
    @Post("/oauth2/token")
    @FormUrlEncoded
    @Headers(value = "Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
    void getToken(@Header(value = "Authorization") String token,
            @Field(value = "grant_type") String grantType, Callback<TwitterTokenType> cb);

    /**
     * Returns its token in the same TwitterTokenType shape as getToken.
     */
    @Post("/1.1/guest/activate.json")
    void getGuestToken(@Header(value = "Authorization") String token,
            Callback<TwitterTokenType> cb);


    /**
     * Differs from getUserTimeline only by the since_id query parameter.
     */
    @Get("/1.1/statuses/user_timeline.json")
    void getUserTimelineSince(@Header(value = "Authorization") String token,
                              @Query(value = "count") int count,
                              @Query(value = "exclude_replies") boolean excludingReplies,
                              @Query(value = "screen_name") String screenName,
                              @Query(value = "since_id") String sinceId,
                              @Query(value = "tweet_mode") String tweetMode,
                              @Query(value = "x-guest-token") String guestToken,
                              Callback<ArrayList<TwitterTweet>> cb);

    @Get("/1.1/statuses/user_timeline.json")
    void getUserTimeline(@Header(value = "Authorization") String token,
                         @Query(value = "count") int count,
                         @Query(value = "exclude_replies") boolean excludingReplies,
                         @Query(value = "screen_name") String screenName,
                         @Query(value = "tweet_mode") String tweetMode,
                         @Query(value = "x-guest-token") String guestToken,
                         Callback<ArrayList<TwitterTweet>> cb);

    /**
     * The rate-limit reply is parsed into a TwitterTweet.
     */
    @Get("/1.1/application/rate_limit_status.json")
    void getLimitStatus(@Header(value = "Authorization") String token,
                        @Query(value = "resources") String resourceType,
                        @Query(value = "x-guest-token") String guestToken,
                        Callback<TwitterTweet> cb);
}
