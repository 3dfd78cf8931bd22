/*
 * Only getters exist; unset fields read as a null blob and version 0.
 */
package com.telteno.key.internal.http;

/** The account's stored vault (Blob JSON) and its version. */
public class GetResponse {
    String blob;
    int version;

    public String getBlob() { return blob; }
    public int getVersion() { return version; }
}
