/*
 * Entities are an untyped Object; readers must inspect its runtime type.
 */
package com.telteno.key.internal.http;

/**
 * One item of the alerts feed; its entities hold the hashtags.
 */
public class TwitterTweet {
    Object entities;

    public Object getEntities() {
        return entities;
    }
}
