/*
 * Carries the session, the caller's callback and the operator name from the request to its reply.
 * Only onResponse touches the vault, and only on an "ok" result.
 */
package app.core;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.TokenAdoptionResponse;
import com.telteno.key.internal.pojo.Ticket;

/**
 * The backend's answer to an operator token adoption. An adopted token becomes the operator's
 * ticket in the vault; then the bus event that ReferralActivationFragment waits for is posted and
 * the callback's onSuccess runs. A refusal gives onError with the server's reason ("1" when it
 * gives none), a request that fails gives "2".
 */
final class TokenAdoptionResponseHandler implements Callback<TokenAdoptionResponse> {
    private final AppSession session;
    private final TokenAdoptionCallback callback;
    private final String operatorName;

    TokenAdoptionResponseHandler(AppSession session, TokenAdoptionCallback callback, String operatorName) {
        this.session = session;
        this.callback = callback;
        this.operatorName = operatorName;
    }

    @Override
    public void onResponse(TokenAdoptionResponse response, ResponseInfo info) {
        // A null result counts as a refusal, since "ok".equalsIgnoreCase(null) is false; a refusal
        // returns before the vault is touched.
        if (response == null || !"ok".equalsIgnoreCase(response.getResult())) {
            callback.onError(response == null || response.getReason() == null ? "1" : response.getReason());
            return;
        }
        // The ticket goes into the in-memory list only; nothing here saves the records.
        session.localRecords.tickets.add(new Ticket(operatorName, response.getLicenseReference(),
                response.getDomainReference(), response.getSignature(), response.getValidUntil()));
        BusProvider.getInstance().post(new RecordsChangedEvent(false));
        // Runs after the event is posted, so bus listeners see the new ticket first.
        callback.onSuccess(response);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        callback.onError("2");
    }
}
