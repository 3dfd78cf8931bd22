package app.core;

import android.os.Looper;

import com.google.gson.Gson;
import com.telteno.key.internal.BusProvider;
import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.pojo.Ticket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.KeyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's HTTP calls against the server stand-in: requests, answers, errors and refusals. */
@RunWith(HostRunner.class)
public class NetworkTest {
    private final List<DecryptEvent.VerificationResult> verified = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onVerified(DecryptEvent.VerificationResult result) {
        verified.add(result);
    }

    /** Runs the main looper until done, as the app's main thread would. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Keeps a call's answer and whether it came on the main thread. */
    static final class Answer<T> implements Callback<T> {
        T response;
        ErrorInfo error;
        boolean done;
        boolean onMain;

        @Override
        public void onResponse(T response, ResponseInfo info) {
            this.response = response;
            done();
        }

        @Override
        public void onFailure(ErrorInfo error) {
            this.error = error;
            done();
        }

        private void done() {
            done = true;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void answersArriveConvertedOnMainThread() throws Exception {
        // The terms version, read as MainActivity reads it: the answer comes on the main thread.
        KeyServer.setEulaVersion("2031-05-01");
        try {
            Answer<Object> eula = new Answer<>();
            HttpClient.getEulaService().getEulaVersion(eula);
            assertFalse(eula.done);
            await(() -> eula.done);
            assertTrue(eula.onMain);
            assertEquals("2031-05-01", new Gson().toJsonTree(eula.response).getAsJsonObject().get("version").getAsString());
        } finally {
            // Other tests share the server: its default terms version.
            KeyServer.setEulaVersion("2013-07-01");
        }
    }

    @Test
    public void purchaseIsUnpaidAndLicencesAreRefused() throws Exception {
        BillingModels.OwnedPurchase purchase = new BillingModels.OwnedPurchase();
        purchase.sku = "telteno.key.12_month.continuous";
        purchase.receipt = "{\"orderId\":\"GPA.1\"}";
        purchase.signature = "sig";
        purchase.time = System.currentTimeMillis();
        TicketStore.verifyTicket(purchase);
        await(() -> verified.size() == 1);
        assertFalse(verified.get(0).valid);
        assertEquals("not-verified", verified.get(0).ticket.getVerificationStatus());
        assertFalse(TicketStore.hasActiveTicket());

        KeyServer.setPaid(true);
        try {
            TicketStore.verifyTicket(purchase);
            await(() -> verified.size() == 2);
        } finally {
            KeyServer.setPaid(false);
        }
        assertTrue(verified.get(1).valid);
        assertEquals("valid", verified.get(1).ticket.getVerificationStatus());

        // The operator licence check: refused by the server, and "1" without a licence ticket.
        final List<String> errors = new ArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                errors.add("ok");
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }
        };
        AppSession.getInstance().verifyPsbLicense(new Ticket("LIC-42", "example.org", "", null), callback);
        await(() -> errors.size() == 1);
        AppSession.getInstance().verifyPsbLicense(null, callback);
        assertEquals(List.of("license_not_valid", "1"), errors);
    }
}
