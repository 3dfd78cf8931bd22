/*
 * Holds the vault parts as plain strings, with the format v write-only here. getData swaps a null
 * map, such as setData(null) leaves, for a new empty one and keeps it, so callers may put entries
 * into the result directly.
 */
package com.telteno.key.internal.pojo;

import java.util.HashMap;

/**
 * The stored vault: format version, key salt, encrypted Info and the encrypted entries by id.
 */
public class Blob {
    private String v;
    private String salt;
    private String info;
    private HashMap<String, String> data = new HashMap<>();

    public void setV(String v) { this.v = v; }
    public String getSalt() { return salt; }
    public void setSalt(String salt) { this.salt = salt; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }

    public HashMap<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
        }
        return data;
    }

    public void setData(HashMap<String, String> data) { this.data = data; }
}
