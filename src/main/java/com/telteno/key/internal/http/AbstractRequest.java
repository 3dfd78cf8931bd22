/*
 * Subclasses add only their own payload fields; user and dev have no initial value and stay null
 * until set.
 */
package com.telteno.key.internal.http;

/**
 * Base of the sync backend requests: the account ("user") and this device ("dev").
 */
public abstract class AbstractRequest {
    String user;
    String dev;

    public void setUser(String user) {
        this.user = user;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }
}
