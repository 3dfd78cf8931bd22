/*
 * Works over the stored tickets in AppSession: getSyncTickets filters them, findBestTicket picks
 * one from that filtered set, and the end-date, product and active-ticket helpers report on that
 * pick. verifyTicket matches a purchase against the same set and, when needed, verifyWithServer
 * sends the ticket to the verify API, whose callback updates the ticket's status and time and
 * posts a VerificationResult on the bus. Every helper re-reads the session's tickets on each call,
 * so no result is cached here.
 */
package app.core;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.http.PurchaseData;
import com.telteno.key.internal.http.VerifyRequest;
import com.telteno.key.internal.pojo.Ticket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class TicketStore {

    public SettingsData settings;
    public List<SettingsEntry[]> entries;

    public TicketStore() {
    }

    public TicketStore(SettingsData name, List<SettingsEntry[]> items) {
        this.settings = name;
        this.entries = items;
    }

    /**
     * The search runs over getSyncTickets, so only a stored ticket that is valid and carries the
     * sync feature can match; one failing those checks counts as no match, and a match whose
     * status is anything but not-verified triggers no call.
     */
    public static void verifyTicket(BillingModels.OwnedPurchase launch) {
        Ticket p = new Ticket(launch);
        Ticket t = null;

        // look for a matching ticket among the stored ones
        for (Ticket ticket : getSyncTickets()) {
            // The loop does not stop at a match, so with duplicates the last equal ticket wins.
            if (p.equals(ticket)) {
                t = ticket;
            }
        }

        if (t == null) {
            // no stored match: verify the new ticket
            verifyWithServer(p);
        } else {
            // if it is not verified yet, verify it
            if (t.getVerificationStatus().equalsIgnoreCase("not-verified")) {
                verifyWithServer(t);
            }
        }
    }

    public static String getEndDateString() {
        String endDate = "";
        final Ticket ticket = findBestTicket();

        if (ticket == null) {
            return "";
        } else {
            // Formats in the device locale and time zone as a two-digit day, abbreviated month
            // name and four-digit year.
            Date date = ticket.getEndDate().getTime();
            SimpleDateFormat FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            FORMAT.setTimeZone(TimeZone.getDefault());
            endDate = FORMAT.format(date);
        }

        return endDate;
    }
    
    public static String getProductName() {
        String productName = "";
        final Ticket ticket = findBestTicket();

        if (ticket == null) {
            return "";
        } else {
            productName = ticket.getProduct();
        }

        return productName;
    }
    
    public static Ticket getActiveTicket() {
        Ticket ticket = findBestTicket();
        // if no ticket, return null
        if (ticket == null) {
            return null;
        }
        return ticket;
    }

    // find the valid ticket with the latest time value or the most days left
    public static Ticket findBestTicket() {
        Collection<Ticket> validTickets = getSyncTickets();

        Ticket ticket = null;

        int maxDays = 0;
        long maxTime = 0;

        // First, among tickets with subscription length "-1", take the one with the latest time value
        for (Ticket t : validTickets) {
            if (t.getSubscriptionLength().equalsIgnoreCase("-1")) {
                long timeInLong = t.getTimeInLong();
                // The >= comparison against a start of 0 lets a ticket with time value 0 be chosen
                // and gives ties to the later ticket in iteration order.
                if (timeInLong >= maxTime) {
                    maxTime = timeInLong;
                    ticket = t;
                }
            }
        }

        // Otherwise, take the ticket with the most days left
        if (ticket == null) {
            for (Ticket t : validTickets) {
                int cd = t.getDaysLeft();
                // The strict > against a start of 0 means tickets with zero or negative days left
                // are never chosen and ties keep the earlier one; for days left 5, 9, 9 the first
                // 9-day ticket is returned, and for 0, -2 the result is null.
                if (cd > maxDays) {
                    maxDays = cd;
                    ticket = t;
                }
            }
        }

        return ticket;
    }

    public static boolean hasActiveTicket() {
        // Runs the whole ticket search again; the formatted date is never empty, so this is true
        // exactly when findBestTicket returns a ticket.
        return !getEndDateString().isEmpty();
    }

    public static void verifyWithServer(final Ticket ticket) {
        final PurchaseData purchaseData = new PurchaseData();
        purchaseData.setReceipt(ticket.getReceipt());
        purchaseData.setSignature(ticket.getSignature());

        final VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.setProduct_id(ticket.getProduct());
        verifyRequest.setPurchase_data(purchaseData);

        Callback verifyCallback = new Callback() {
            @Override
            public void onResponse(Object response, ResponseInfo responseInfo) {
                // A 200 response marks the ticket valid and stamps the verification time as whole
                // Unix seconds in a string, so 12345 ms becomes "12".
                if (responseInfo.statusCode == 200) {
                    ticket.setVerificationStatus("valid");
                    ticket.setVerificationTime(System.currentTimeMillis() / 1000 + "");
                    BusProvider.getInstance().post(new BusEvents.VerificationResult(true, ticket));
                } else {
                    // A 404 reports failure but leaves the ticket's status and time unchanged.
                    if (responseInfo.statusCode == 404) {
                        BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
                    } else {
                        try {
                            JSONObject resp = new JSONObject(responseInfo.body.toString());
                            JSONObject err = resp.getJSONObject("error");
                            // optInt yields 0 when code is missing, which falls to the default
                            // branch; only codes 1002, 1013 and 1017 mark the ticket invalid,
                            // while any other code keeps it not-verified yet posts a positive
                            // result.
                            int errCode = err.optInt("code");
                            switch (errCode) {
                                case 1002:
                                case 1013:
                                case 1017:
                                    ticket.setVerificationStatus("invalid");
                                    ticket.setVerificationTime(System.currentTimeMillis() / 1000 + "");
                                    BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
                                    break;
                                default:
                                    ticket.setVerificationTime(System.currentTimeMillis() / 1000 + "");
                                    ticket.setVerificationStatus("not-verified");
                                    BusProvider.getInstance().post(new BusEvents.VerificationResult(true, ticket));
                                    break;
                            }
                        } catch (JSONException e) {
                            // A body without a parsable error object reports failure and leaves
                            // the ticket untouched.
                            BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
                        }
                    }
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
            }
        };

        // The voucher check comes first, so a ticket for which both isVoucher and isFromPlayStore
        // are true goes to the voucher endpoint.
        if (ticket.isVoucher()) {
            HttpClient.getIapsApi().verifyVoucherTicket(verifyRequest, verifyCallback);
        } else if (ticket.isFromPlayStore()) {
            HttpClient.getIapsApi().verifyPlaystoreTicket(verifyRequest, verifyCallback);
        } else {
            // other ticket types are not verified with the server
            BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
        }
    }

    // valid stored tickets that carry the "sync" feature
    public static Collection<Ticket> getSyncTickets() {
        Collection<Ticket> ticketList = AppSession.getInstance().localRecords.tickets;
        Collection<Ticket> validTickets = new ArrayList<>();
        // Builds a new list on each call; the feature match ignores case, so "Sync" counts too.
        for (Ticket ticket : ticketList) {
            if (ticket.isValid()) {
                if (ticket.getFeature().equalsIgnoreCase("sync")) {
                    validTickets.add(ticket);
                }
            }
        }

        return validTickets;
    }
}
