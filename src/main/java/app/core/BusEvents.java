/*
 * Groups the event and result classes posted on the app's bus. Each nested class is a plain
 * carrier whose fields are set by its constructor and read by subscribers. SkuTag is the only
 * mutable one: it has no constructor and its fields are assigned after creation.
 */
package app.core;

import com.telteno.key.internal.pojo.Ticket;

/** Bus events of the vault and sync, and billing results. */
public final class BusEvents {
    /** The master password was right. */
    public static final class LoginSuccessEvent {
        /**
         * The password travels in plain text to every subscriber of this event.
         */
        public final String password;

        public LoginSuccessEvent(String password) {
            this.password = password;
        }
    }

    /** The stored vault can't be read: reason "FAIL_DECRIPT". */
    public static final class DecryptFailedEvent {
        public final String reason;

        public DecryptFailedEvent(String reason) {
            this.reason = reason;
        }
    }

    /** A billing call's outcome; response code 0 is OK. */
    public static final class BillingResult {
        /**
         * Any value other than 0 signals a failure, and message describes it.
         */
        public final int responseCode;
        public final String message;

        public BillingResult(int responseCode, String message) {
            this.responseCode = responseCode;
            this.message = message;
        }
    }

    /** A product offered for sale. */
    public static final class SkuTag {
        /**
         * Unlike the other events, these fields are neither final nor set by a constructor, so a
         * SkuTag may be observed partly filled.
         */
        public String title;
        public String sku;
        public String orderId;
        public long priceMicros;
        public String type;
    }

    /** A ticket was checked with the server. */
    public static final class VerificationResult {
        /**
         * Pairs the check's outcome with the ticket it was about.
         */
        public final boolean valid;
        public final Ticket ticket;

        public VerificationResult(boolean valid, Ticket ticket) {
            this.valid = valid;
            this.ticket = ticket;
        }
    }

    /** Entries from another vault were merged in. */
    public static final class SyncCompleteEvent {
        /**
         * Only the flag is carried; which entries were merged is not.
         */
        public final boolean merged;

        public SyncCompleteEvent(boolean merged) {
            this.merged = merged;
        }
    }

    /** The encrypted vault is ready to be stored. */
    public static final class BlobEvent {
        public final String blobJson;
        public final boolean silently;
        public final boolean forced;

        /**
         * The two flags are passed on unchanged; this class gives them no meaning of its own.
         */
        public BlobEvent(String blobJson, boolean silently, boolean forced) {
            this.blobJson = blobJson;
            this.silently = silently;
            this.forced = forced;
        }
    }
}
