/*
 * Adds the blob to the inherited user and dev, each set by its own setter.
 */
package com.telteno.key.internal.http;

/** The first upload of a vault (Blob JSON); without a user the backend makes the account. */
public class PutRequest extends AbstractRequest {
    String blob;

    public void setBlob(String blob) {
        this.blob = blob;
    }
}
