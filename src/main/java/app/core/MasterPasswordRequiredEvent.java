/*
 * Carries the foreign vault blob together with the record set it should be merged into; both are
 * fixed at construction.
 */
package app.core;

import com.telteno.key.internal.pojo.Blob;

/** A vault from another device needs its own master password to be merged into records. */
public final class MasterPasswordRequiredEvent {
    public final Blob blob;
    public final RecordSet records;

    public MasterPasswordRequiredEvent(Blob blob, RecordSet records) {
        this.blob = blob;
        this.records = records;
    }
}
