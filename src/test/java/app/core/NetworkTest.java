/*
 * Checks that purchase verification reports a ticket as valid only when the local server says it
 * is paid. The test object subscribes to the bus after Host.setUp and collects every
 * VerificationResult in order. Each verifyTicket call answers through the bus later, so the test
 * waits for the collected count to grow before asserting.
 */
package app.core;

import com.telteno.key.internal.BusProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.KeyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Purchase verification: the ticket's status follows the verification host's answer. */
@RunWith(HostRunner.class)
public class NetworkTest {
    /**
     * Filled by onVerified in the order results arrive; index 0 is the first verification and
     * index 1 the second.
     */
    private final List<BusEvents.VerificationResult> verified = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Registered after Host.setUp, so the subscription belongs to this test's state.
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onVerified(BusEvents.VerificationResult result) {
        verified.add(result);
    }

    @Test
    public void purchaseTicketIsValidOnlyWhenServerSaysPaid() throws Exception {
        BillingModels.OwnedPurchase purchase = new BillingModels.OwnedPurchase();
        purchase.sku = "telteno.key.12_month.continuous";
        purchase.receipt = "{\"orderId\":\"GPA.1\"}";
        purchase.signature = "sig";
        purchase.time = System.currentTimeMillis();
        TicketStore.verifyTicket(purchase);
        Host.await(() -> verified.size() == 1);
        // The server starts out unpaid, so the first result is invalid, marked "not-verified", and
        // leaves no active ticket.
        assertFalse(verified.get(0).valid);
        assertEquals("not-verified", verified.get(0).ticket.getVerificationStatus());
        assertFalse(TicketStore.hasActiveTicket());

        KeyServer.setPaid(true);
        try {
            TicketStore.verifyTicket(purchase);
            Host.await(() -> verified.size() == 2);
        } finally {
            // Put back to unpaid even if the wait fails, since other tests share the server.
            KeyServer.setPaid(false);
        }
        assertTrue(verified.get(1).valid);
        assertEquals("valid", verified.get(1).ticket.getVerificationStatus());
    }
}
