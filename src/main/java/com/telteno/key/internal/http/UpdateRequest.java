/*
 * Adds blob and version to the inherited user and dev; version is 0 until setVersion runs.
 */
package com.telteno.key.internal.http;

/** A later upload: refused as stale when version is not the one stored. */
public class UpdateRequest extends AbstractRequest {
    String blob;
    int version;

    public void setBlob(String blob) {
        this.blob = blob;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
