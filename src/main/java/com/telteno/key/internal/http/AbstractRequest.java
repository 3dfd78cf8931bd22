package com.telteno.key.internal.http;

/**
 * Base of the sync backend requests: the account (session token) and the device name.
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
