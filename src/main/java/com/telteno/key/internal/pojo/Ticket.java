/*
 * Models one subscription ticket that grants the sync feature, created from a store purchase, a
 * voucher code, an operator licence or a PSB licence code. Each constructor sets feature to SYNC,
 * stores the product id as both id and product, sets time to a start in Unix seconds and a length
 * in days, and marks the ticket NOT_VERIFIED with verification time "0". Non-store tickets carry a
 * Base64-encoded JSON receipt that getVoucherId and the PSB getters decode again. getEndDate turns
 * time plus the product's length into a date, and getDaysLeft measures the distance to it.
 * Equality and hashing rest on time and receipt.
 */
package com.telteno.key.internal.pojo;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import app.core.BillingModels;
import app.core.ClipboardHelper;
import app.core.ResourcesFlusher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription ticket. Valid tickets give way to SYNC feature.
 */
public class Ticket {

    /**
     * Subscription product ids, matched case-insensitively by getEndDate, isFromPlayStore and the
     * purchase constructor to choose a length in days.
     */
    public static final String TEST_SUB = "fsecurekeytest2";
    public static final String ONE_MONTH_SUB = "telteno.key.1_month.continuous";
    public static final String ONE_MONTH_SUB_APPSTORE = "telteno.key.07_2018.1_month.continuous";
    public static final String THREE_MONTH_SUB_APPSTORE = "telteno.key.3_month.continuous";
    public static final String THREE_MONTH_SUB_ASKNET = "FSKEY3M";
    public static final String TWELVE_MONTH_SUB = "telteno.key.12_month.continuous";
    public static final String TWELVE_MONTH_SUB_APPSTORE = "telteno.key.07_2018.12_month.continuous";
    public static final String TWELVE_MONTH_SUB_ASKNET = "FSKEY12M";

    /**
     * Application and product id pairs for the three non-store ticket kinds; the product id
     * becomes both id and product and decides how the receipt is read back.
     */
    public static final String VOUCHER_APPLICATION_ID = "f-secure.key.voucher";
    public static final String VOUCHER_PRODUCT_ID = "key.voucher";

    public static final String OPERATOR_APPLICATION_ID = "f-secure.key.license";
    public static final String OPERATOR_PRODUCT_ID = "key.license";

    public static final String PSB_APPLICATION_ID = "f-secure.key.psb_license";
    public static final String PSB_PRODUCT_ID = "key.psb_license";

    public static final String PLAYSTOREAPPID = "f-secure.key.android";

    /**
     * isValid compares these case-insensitively: feature must equal SYNC and verificationStatus
     * must not equal INVALID.
     */
    public static final String VALID = "valid";
    public static final String INVALID = "invalid";
    public static final String NOT_VERIFIED = "not-verified";
    public static final String SYNC = "sync";

    /**
     * Keys of the JSON object that the voucher, operator and PSB constructors Base64-encode into
     * the receipt.
     */
    public static final String VALIDITY_LENGTH = "validity_length";
    public static final String PRODUCT_ID = "product_id";
    public static final String RECEIPT_ID = "receipt_id";
    public static final String ACTIVATION_TIME = "activation_time";

    /**
     * Operator-only receipt keys; OPERATOR_NAME is what getVoucherId returns for operator tickets.
     */
    public static final String OPERATOR_NAME = "operator_name";
    public static final String OPERATOR_LICENSE_REFERENCE = "license_reference";
    public static final String OPERATOR_DOMAIN_REFERENCE = "domain_reference";

    /**
     * PSB receipt keys read back by getPsbLicenseCode and getPsbLicenseDomain.
     */
    public static final String PSB_LICENSE_CODE = "license_code";
    public static final String PSB_LICENSE_DOMAIN = "license_domain";

    private String feature;
    private String id;
    private String product;
    private String receipt;
    private String signature;
    /**
     * Start of the current period in Unix seconds, kept as a decimal string; getTimeInLong parses
     * it as a double, so fractional seconds are accepted.
     */
    private String time;
    /**
     * Length in days as an integer string; "-1" marks operator and PSB licences without a usable
     * end date.
     */
    private String subscriptionLength;
    private String subscriptionEnd;
    private String iapsAppId; // "f-secure.key.android" for Google Play purchases
    /**
     * Numeric string compared by isNewerThan; every constructor starts it at "0".
     */
    private String verificationTime;
    private String verificationStatus;

    /**
     * Gets purchase end date based on product type and last receipt timestamp.
     */
    public Calendar getEndDate() {
        // Known subscription ids map to fixed lengths of 31, 93 or 372 days, whatever
        // subscriptionLength says, so product must be non-null.
        int days = 0;

        if (getProduct().equalsIgnoreCase(ONE_MONTH_SUB) || getProduct().equalsIgnoreCase(ONE_MONTH_SUB_APPSTORE)) {
            days = 31;
        } else if (getProduct().equalsIgnoreCase(THREE_MONTH_SUB_APPSTORE) || getProduct().equalsIgnoreCase(THREE_MONTH_SUB_ASKNET)) {
            days = 31 * 3;
        } else if (getProduct().equalsIgnoreCase(TWELVE_MONTH_SUB) || getProduct().equalsIgnoreCase(TWELVE_MONTH_SUB_ASKNET) || getProduct().equalsIgnoreCase(TWELVE_MONTH_SUB_APPSTORE)) {
            days = 31 * 12;
        } else {
            // Vouchers, operator and PSB tickets land here, so subscriptionLength must be an
            // integer string; "-1" puts the end one day before time.
            days = Integer.valueOf(getSubscriptionLength());
        }

        long timestamp = getTimeInLong();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // Adding to DAY_OF_MONTH rolls over into later months and years, so the result is always
        // exactly that many calendar days after the start.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal;
    }

    public int getDaysLeft(long timestamp) {
        long now =0;
        // timestamp is in Unix seconds, and 0 means the current time.
        if(timestamp ==0 ) {
            now = System.currentTimeMillis() / 1000;
        }else{
            now = timestamp;
        }
        long until = getEndDate().getTimeInMillis() / 1000;
        long secs = until - now;
        // Integer division truncates toward zero, so 1.9 days left gives 1 and anything between
        // minus one and plus one day gives 0.
        long days = secs / (60 * 60 * 24);
        return (int) days;
    }

    /**
     * Same computation against an end given directly in Unix seconds; the licence constructors use
     * it before any end-date field exists.
     */
    public int getDaysLeft(long timestamp, long endDate) {
        long now =0;
        if(timestamp ==0 ) {
            now = System.currentTimeMillis() / 1000;
        }else{
            now = timestamp;
        }
        long secs = endDate - now;
        long days = secs / (60 * 60 * 24);
        return (int) days;
    }

    /**
     * Is this ticket still valid
     **/
    public boolean isValid() {

        // Only feature and status decide, and dates are not consulted. NOT_VERIFIED, VALID or any
        // status other than INVALID returns true, while a null feature or status returns false.
        if (getFeature() != null && getFeature().equalsIgnoreCase(Ticket.SYNC)) {

            if (getVerificationStatus() != null && !getVerificationStatus().equalsIgnoreCase(Ticket.INVALID)) {

                if (getVerificationStatus().equalsIgnoreCase(Ticket.NOT_VERIFIED)) {
                    return true;
                }

                return true;
            }
            return false;
        }
        return false;
    }

    public int getDaysLeft() {
        return getDaysLeft(0);
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getId() {
        // An empty string instead of null lets getVoucherId and the PSB getters call
        // equalsIgnoreCase on the id without a null check.
        if (id == null) {
            return "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTime() {
        return time;
    }

    public long getTimeInLong() {
        // Converts seconds to milliseconds through a double, for example "1500000000" becomes
        // 1500000000000; time must be a numeric string.
        return (long)(Double.parseDouble(time) * 1000.0);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSubscriptionLength() {
        return subscriptionLength;
    }

    public void setSubscriptionLength(String subscriptionLength) {
        this.subscriptionLength = subscriptionLength;
    }

    public String getSubscriptionEnd() { return subscriptionEnd; }

    public String getIapsAppId() {
        return iapsAppId;
    }

    public void setIapsAppId(String iapsAppId) {
        this.iapsAppId = iapsAppId;
    }

    public String getVerificationTime() { return verificationTime; }

    public void setVerificationTime(String verificationTime) { this.verificationTime = verificationTime; }

    public String getVerificationStatus() { return verificationStatus; }

    public void setVerificationStatus(String verificationStatus) { this.verificationStatus = verificationStatus; }

    /**
     * Serialize this object into a JSON object.
     **/
    public JSONObject toJson() throws JSONException {
        // Gson writes instance fields under their Java names and skips static fields, so
        // logClearer and the constants never appear; JSONObject re-parses that string.
        Gson gson = new Gson();
        JSONObject o = new JSONObject(gson.toJson(this));
        return o;
    }

    /**
     * Compares this ticket to another and returns true if this is newer
     **/
    public boolean isNewerThan(Ticket t) {
        // Both verificationTime values must parse as numbers; equal times give false.
        if (Double.valueOf(this.verificationTime).compareTo(Double.valueOf(t.getVerificationTime())) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shared by all tickets; it is created once, by the first no-argument constructor, which
     * passes itself.
     */
    static private ResourcesFlusher logClearer;

    /**
     * For voucher tickets returns the voucher id, for operator tickets the operator name
     */
    public String getVoucherId() {
        String result = "";

        // Only voucher and operator tickets carry a JSON receipt read here; a JSONException leaves
        // the result as "", and optString also yields "" for a missing key.
        if (this.getId().equalsIgnoreCase(VOUCHER_PRODUCT_ID) || this.getId().equalsIgnoreCase(OPERATOR_PRODUCT_ID)) {

            try {
                String decoded = new String(Base64.decode(this.getReceipt().getBytes("UTF-8"), Base64.NO_WRAP));
                JSONObject ticket_json = new JSONObject(decoded);

                if (this.getId().equalsIgnoreCase(VOUCHER_PRODUCT_ID)) {
                    result = ticket_json.optString(RECEIPT_ID);
                } else if (this.getId().equalsIgnoreCase(OPERATOR_PRODUCT_ID)) {
                    result = ticket_json.optString(OPERATOR_NAME);
                }

            } catch (UnsupportedEncodingException | JSONException e) {
            }
        }

        return result;
    }

    public String getPsbLicenseCode() {
        String result = "";

        // The PSB getters decode the receipt the same way and give "" for non-PSB tickets or
        // unparsable receipts.
        if (this.getId().equalsIgnoreCase(PSB_PRODUCT_ID)) {
            try {
                String decoded = new String(Base64.decode(this.getReceipt().getBytes("UTF-8"), Base64.NO_WRAP));
                JSONObject ticket_json = new JSONObject(decoded);
                result = ticket_json.optString(PSB_LICENSE_CODE);
            } catch (UnsupportedEncodingException | JSONException e) { }
        }

        return result;
    }

    public String getPsbLicenseDomain() {
        String result = "";

        if (this.getId().equalsIgnoreCase(PSB_PRODUCT_ID)) {
            try {
                String decoded = new String(Base64.decode(this.getReceipt().getBytes("UTF-8"), Base64.NO_WRAP));
                JSONObject ticket_json = new JSONObject(decoded);
                result = ticket_json.optString(PSB_LICENSE_DOMAIN);
            } catch (UnsupportedEncodingException | JSONException e) { }
        }

        return result;
    }

    /**
     * Tickets are equal when both their time and receipt equals to those of the other's
     **/
    @Override
    public boolean equals(Object compared) {
        if (compared == null) { return false; }
        if (!(compared instanceof Ticket)) { return false; }
        Ticket comparedTicket = ((Ticket) compared);

        // A ticket whose time or receipt is null is never equal to any ticket.
        if (comparedTicket.getTime() == null || this.time == null ||
                comparedTicket.getReceipt() == null || this.receipt == null) {
            return false;
        }

        // Time is matched case-insensitively, while the receipt must match exactly.
        return time.equalsIgnoreCase(comparedTicket.getTime()) &&
                receipt.equals(comparedTicket.getReceipt());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from the same two fields equals compares, using the usual prime-31 combination
        // with 0 for null.
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        result = prime * result + ((receipt == null) ? 0 : receipt.hashCode());
        return result;
    }

    public Ticket() {
        // Only this constructor sets the shared instance; the other constructors do not call it.
        if (logClearer == null) {
            logClearer = new ResourcesFlusher(this);
        }
    }

    /**
     * Creates a ticket out of a Google Play purchase.
     * Note: this Ticket is NOT yet verified!
     **/
    public Ticket(BillingModels.OwnedPurchase purchase) {
        // Days stay 0 for ids not listed; one-month and test subscriptions get 31 and twelve-month
        // ones 372.
        int days = 0;
        String product = purchase.sku;
        this.product = product;

        if (product.equalsIgnoreCase(ONE_MONTH_SUB) || product.equalsIgnoreCase(ONE_MONTH_SUB_APPSTORE)) {
            days = 31;
        } else if (product.equalsIgnoreCase(TWELVE_MONTH_SUB) || product.equalsIgnoreCase(TWELVE_MONTH_SUB_APPSTORE)) {
            days = 31 * 12;
        } else if (product.equalsIgnoreCase(TEST_SUB)) {
            days = 31;
        }

        setFeature(SYNC);
        setId(product);
        setProduct(product);
        setReceipt(purchase.receipt);
        setSignature(purchase.signature);

        // Length in milliseconds; 31 days is 2678400000.
        long period = days * 86400000L;
        long expiry = purchase.time + period;

        // While the first period is still running, time is the purchase time in seconds.
        if (expiry > System.currentTimeMillis()) {
            setTime(String.valueOf((purchase.time / 1000)));
        } else {
            /* Expiry after due? Move forward by whole periods until the */
            /* next end date is no more than a day in the past, allowing */
            /* for the leeway. */
            while (expiry + period + 86400000L <= System.currentTimeMillis()) {
                expiry += period;
            }
            // Example with a 31-day period bought 100 days ago: expiry starts 69 days ago, and the
            // loop moves it to 38 and then to 7 days ago. It stops there because one more period
            // plus a day would reach 25 days ahead. time is then set to 7 days ago, and getEndDate
            // reports 24 days ahead.
            setTime(String.valueOf(expiry / 1000));
        }

        // Stored for completeness; getEndDate takes the length from the product id for these
        // subscriptions.
        setSubscriptionLength(String.valueOf(days));

        setIapsAppId(PLAYSTOREAPPID);

        // An unverified ticket still passes isValid, because only INVALID fails.
        setVerificationTime("0");
        setVerificationStatus(NOT_VERIFIED);
    }

    /**
     * Constructor for voucher codes
     **/
    public Ticket(String receiptId, int validityLength, long timeSeconds /*Unix timestamp*/) {

        // A zero activation time means the current time in seconds.
        if (timeSeconds == 0) {
            timeSeconds = System.currentTimeMillis() / 1000;
        }

        // The receipt stays null if building or encoding the JSON throws.
        String receipt = null;

        // Create receipt base64 data to contain the receipt id and validity
        try {
            JSONObject json = new JSONObject();
            json.put(RECEIPT_ID, receiptId);
            json.put(VALIDITY_LENGTH, validityLength);
            json.put(PRODUCT_ID, VOUCHER_PRODUCT_ID);
            json.put(ACTIVATION_TIME, timeSeconds);
            receipt = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | JSONException e) {
        }

        setFeature(SYNC);
        setId(VOUCHER_PRODUCT_ID);
        setProduct(VOUCHER_PRODUCT_ID);
        setReceipt(receipt);
        setSignature("");
        // Start of validity is the activation time, and getEndDate adds validityLength days to it.
        setTime(String.valueOf(timeSeconds));

        setSubscriptionLength(String.valueOf(validityLength));

        setIapsAppId(VOUCHER_APPLICATION_ID);

        setVerificationTime("0");
        setVerificationStatus(NOT_VERIFIED);
    }

    /**
     * Constructor for operator code
     **/
    public Ticket(String operatorName, final String operatorLicenseReference,
                  final String operatorDomainReference, final String signature,
                  String validUntil) {


        // The licence is treated as starting now; the same seconds value serves as activation_time
        // and time.
        long nowSeconds = System.currentTimeMillis() / 1000;
        String receipt = null;

        // Create receipt base64 data to contain the operator license data and validity
        try {
            JSONObject json = new JSONObject();
            if (validUntil == null) {
                json.put(VALIDITY_LENGTH, -1);
            } else {
                // A parsed value of 0 counts as unusable, and the length falls back to "-1".
                long endDate = ClipboardHelper.parseTimestamp(validUntil);
                if (endDate != 0) {
                    // Days left are measured from now to endDate and truncated, so the stored
                    // length is the remaining whole days rather than the full licence term.
                    int daysLeft = getDaysLeft(0, endDate);
                    json.put(VALIDITY_LENGTH, daysLeft);

                    setSubscriptionLength(String.valueOf(daysLeft));
                } else {
                    json.put(VALIDITY_LENGTH, -1);
                    setSubscriptionLength("-1");
                }
            }
            json.put(PRODUCT_ID, OPERATOR_PRODUCT_ID);
            json.put(ACTIVATION_TIME, nowSeconds);
            json.put(OPERATOR_LICENSE_REFERENCE, operatorLicenseReference);
            json.put(OPERATOR_DOMAIN_REFERENCE, operatorDomainReference);
            json.put(OPERATOR_NAME, operatorName);
            receipt = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | JSONException e) {
        }

        setFeature(SYNC);
        setId(OPERATOR_PRODUCT_ID);
        setProduct(OPERATOR_PRODUCT_ID);
        setReceipt(receipt);
        setSignature("");
        setTime(String.valueOf(nowSeconds));

        // The null case is set here because the try block only writes VALIDITY_LENGTH into the
        // JSON for it.
        if (validUntil == null) {
            setSubscriptionLength("-1");
        }

        setIapsAppId(OPERATOR_APPLICATION_ID);

        setVerificationTime("0");
        setVerificationStatus(NOT_VERIFIED);
    }

    /**
     * Constructor for PSB license code
     **/
    public Ticket(String licenseCode, final String licenseDomain,
                  final String signature, String validUntil) {

        long nowSeconds = System.currentTimeMillis() / 1000;
        String receipt = null;

        // Create receipt base64 data to contain the license code,  domain and validity
        try {
            JSONObject json = new JSONObject();
            if (validUntil == null) {
                json.put(VALIDITY_LENGTH, -1);
                setSubscriptionLength("-1");
            } else {
                // Same parsing as the operator constructor; a result of 0 gives the "-1" length.
                long endDate = ClipboardHelper.parseTimestamp(validUntil);
                if (endDate != 0) {
                    int daysLeft = getDaysLeft(0, endDate);
                    json.put(VALIDITY_LENGTH, daysLeft);
                    setSubscriptionLength(String.valueOf(daysLeft));
                } else {
                    json.put(VALIDITY_LENGTH, -1);
                    setSubscriptionLength("-1");
                }
            }
            json.put(PRODUCT_ID, PSB_PRODUCT_ID);
            json.put(ACTIVATION_TIME, nowSeconds);
            json.put(PSB_LICENSE_CODE, licenseCode);
            json.put(PSB_LICENSE_DOMAIN, licenseDomain);
            receipt = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | JSONException e) {
        }

        setFeature(SYNC);
        setId(PSB_PRODUCT_ID);
        setProduct(PSB_PRODUCT_ID);
        setReceipt(receipt);
        setSignature("");
        setTime(String.valueOf(nowSeconds));
        // Keeps the raw validUntil string, possibly null, which getSubscriptionEnd returns.
        this.subscriptionEnd = validUntil;

        setIapsAppId(PSB_APPLICATION_ID);

        setVerificationTime("0");
        setVerificationStatus(NOT_VERIFIED);
    }

    /**
     * Is this a voucher ticket
     **/
    public boolean isVoucher() {
        // Case-insensitive check of product against VOUCHER_PRODUCT_ID; a null product gives
        // false.
        if (this.product == null) {
            return false;
        }
        return this.product.equalsIgnoreCase(VOUCHER_PRODUCT_ID);
    }

    /**
     * Is this a Google Play ticket
     **/
    public boolean isFromPlayStore() {
        // True only for the one-month, twelve-month and test subscription ids that the purchase
        // constructor also recognises.
        if (this.product == null) {
            return false;
        }
        return this.product.equalsIgnoreCase(ONE_MONTH_SUB)
                || this.product.equalsIgnoreCase(ONE_MONTH_SUB_APPSTORE)
                || this.product.equalsIgnoreCase(TWELVE_MONTH_SUB)
                || this.product.equalsIgnoreCase(TWELVE_MONTH_SUB_APPSTORE)
                || this.product.equalsIgnoreCase(TEST_SUB);
    }
}
