/*
 * Holds one vault entry as plain fields: login and card data, display colour and style, a
 * favourite value, an old-password history, a revision and a deletion mark read through isDeleted.
 * Identity rests on id alone, and equals and hashCode agree on it case-blind, so entries can key
 * hash sets and maps.
 */
package com.telteno.key.internal.pojo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A vault entry: a login or, with type 2, a payment card. Two entries are equal when their ids
 * match ignoring case.
 */
public class Entry {
    private String id;
    private String service;
    private String username;
    private String password;
    private String url;
    private String notes;
    private String color;
    private String style;
    private int type;
    private String creditNumber;
    private String creditCvv;
    private String creditExpiry;
    private long favorite;
    private ArrayList<HashMap<String, String>> passwordList = new ArrayList<>();
    private int rev;
    private String del;
    /** Cached cipher text of this entry; not part of its JSON. */
    private transient String encrypted;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getService() { return service; }
    public void setService(String service) { this.service = service; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    /**
     * getCardType and setCardType are the only accessors of field type.
     */
    public int getCardType() { return type; }
    public void setCardType(int type) { this.type = type; }
    public String getCreditNumber() { return creditNumber; }
    public void setCreditNumber(String creditNumber) { this.creditNumber = creditNumber; }
    public String getCreditCvv() { return creditCvv; }
    public void setCreditCvv(String creditCvv) { this.creditCvv = creditCvv; }
    public String getCreditExpiry() { return creditExpiry; }
    public void setCreditExpiry(String creditExpiry) { this.creditExpiry = creditExpiry; }
    public long getFavorite() { return favorite; }
    public void setFavorite(long favorite) { this.favorite = favorite; }
    public String getEncrypted() { return encrypted; }
    public void setEncrypted(String encrypted) { this.encrypted = encrypted; }
    public int getRevision() { return rev; }
    public void setRevision(int rev) { this.rev = rev; }

    /**
     * Second setter for rev, taking text: "7" sets 7; null or non-numeric text throws
     * NumberFormatException and leaves rev unchanged.
     */
    public void setRev(String rev) {
        this.rev = Integer.parseInt(rev);
    }

    /** Old passwords, each with keys "password" and "changedate". */
    public ArrayList<HashMap<String, String>> getPasswordList() {
        // Replaces a null list with a new empty one, so this getter and addPasswordToList never
        // return or meet null.
        if (passwordList == null) {
            passwordList = new ArrayList<>();
        }
        return passwordList;
    }

    public void addPasswordToList(HashMap<String, String> item) {
        getPasswordList().add(item);
    }

    /** Marks the entry deleted at the given epoch seconds. */
    public void setDel(String del) {
        this.del = del;
    }

    public boolean isDeleted() {
        // Null and an empty string both count as not deleted, so setDel(null) or setDel("") clears
        // the mark.
        return del != null && !del.isEmpty();
    }

    public boolean deletionStatusEquals(Entry other) {
        // True when both entries are deleted or both are not, whatever their ids; other must not
        // be null.
        return isDeleted() == other.isDeleted();
    }

    @Override
    public boolean equals(Object o) {
        // An entry with a null id equals no entry, not even itself; ids "Ab1" and "aB1" make two
        // entries equal.
        return o instanceof Entry && id != null && id.equalsIgnoreCase(((Entry) o).id);
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-blind equals: "Ab1" and "aB1" both
        // hash as "ab1"; a null id hashes to 0.
        return id == null ? 0 : id.toLowerCase().hashCode();
    }
}
