package app.core;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.TokenAdoptionResponse;
import com.telteno.key.internal.pojo.Ticket;

/**
 * Handles the backend's answer to an operator token adoption: an adopted licence is stored as a
 * ticket and announced on the bus; the callback gets "2" when adoption is refused and "1" when
 * the backend can't be reached.
 */
final class TokenAdoptionResponseHandler implements Callback<TokenAdoptionResponse> {
    private final AppSession session;
    private final ResponseCallback callback;
    private final String operatorName;

    TokenAdoptionResponseHandler(AppSession session, ResponseCallback callback, String operatorName) {
        this.session = session;
        this.callback = callback;
        this.operatorName = operatorName;
    }

    @Override
    public void onResponse(TokenAdoptionResponse response, ResponseInfo responseInfo) {
        if (response == null || !"ok".equalsIgnoreCase(response.getResult())) {
            callback.onError("2");
            return;
        }
        Ticket ticket = new Ticket(operatorName, response.getLicenseReference(), response.getDomainReference(),
                response.getSignature(), response.getValidUntil());
        session.localRecords.tickets.add(ticket);
        // Without a vault yet, the ticket is saved with the vault when it is created.
        if (session.masterPassword != null) {
            session.localRecords.save(true, true);
        }
        callback.onSuccess(ticket);
        BusProvider.getInstance().post(new BaseEvent(false));
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        callback.onError("1");
    }
}
