/*
 * Reads a licence verification reply, updates the ticket's status and verification time, and posts
 * VerificationResult on the bus. A 200 reply with result "ok" and sub-status "active" marks the
 * ticket valid. A 404 or a failed request posts false and leaves the ticket unchanged. Other
 * replies are sorted by reason: the three licence reasons mark the ticket invalid, "again" marks
 * it not verified but still posts true, and any other reason posts nothing.
 */
package app.core;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.VerifyLicenseResponse;
import com.telteno.key.internal.pojo.Ticket;

final class TicketVerificationCallback implements Callback {
    private Ticket ticket;

    TicketVerificationCallback(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public final void onResponse(Object response, ResponseInfo responseInfo) {
        VerifyLicenseResponse resp = (VerifyLicenseResponse) response;
        if (responseInfo.statusCode == 200
                && resp.getResult().equalsIgnoreCase("ok")
                && resp.getSubStatus().equalsIgnoreCase("active")) {
            ticket.setVerificationStatus("valid");
            // Seconds since the epoch, as a string: 12345678 ms gives "12345".
            ticket.setVerificationTime(System.currentTimeMillis() / 1000 + "");
            BusProvider.getInstance().post(new BusEvents.VerificationResult(true, ticket));
        } else {
            if (responseInfo.statusCode == 404) {
                BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
            } else {
                switch (resp.getReason()) {
                    case "license_not_found":
                    case "license_not_valid":
                    case "license_not_activated":
                        ticket.setVerificationStatus("invalid");
                        ticket.setVerificationTime(System.currentTimeMillis() / 1000 + "");
                        BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
                        break;
                    case "again":
                        ticket.setVerificationTime(System.currentTimeMillis() / 1000 + "");
                        ticket.setVerificationStatus("not-verified");
                        BusProvider.getInstance().post(new BusEvents.VerificationResult(true, ticket));
                        break;
                    // An unknown reason posts no event, so listeners waiting on the result get
                    // none.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void onFailure(ErrorInfo errorInfo) {
        BusProvider.getInstance().post(new BusEvents.VerificationResult(false, ticket));
    }
}
