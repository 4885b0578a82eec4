/*
 * Drives the game's order flow against a local BillingGateway on an unpaid phone.
 * startAtTheOpenScreen sets the billing.gateway property to the gateway's port and boots the game
 * with a not-activated record up to screen 50. order() then sends one order and waits for its
 * reply screen. Each test checks the request count, GameView.activated, OrderFlow's error fields
 * or the saved record.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Phone.class)
public class BillingTest {
    /** Serves the gateway with the given reply (the stand-in's own when null) and starts a game that is not activated. */
    static void startAtTheOpenScreen(final String reply, final AtomicInteger orders) throws Exception {
        // serve(0) lets the system choose a free port, which is then handed to the game through
        // the property before Phone.start boots it.
        int port = new BillingGateway() {
            @Override
            protected String answer(String query) {
                orders.incrementAndGet();
                // Each request is counted before it is answered, so orders.get() equals the number
                // of orders the game sent.
                return reply == null ? super.answer(query) : reply;
            }
        }.serve(0);
        System.setProperty("billing.gateway", "127.0.0.1:" + port);
        // The first int is the activation flag; 0 makes the game stop at the open screen after the
        // music prompt instead of going on to the title.
        Phone.savedRecord = Phone.savedRecord(0, 1, 0);
        Phone.start();
        Phone.waitForScreen(11);
        // The right soft key refuses music on prompt screen 11.
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(50);
    }

    static void order() throws Exception {
        Phone.key(GameView.KEY_SOFT_LEFT);
        Phone.waitForScreen(51);
        // A menuIndex from 1 to 9 is the wait stage, and one above 20 means the reply has been
        // handled.
        Phone.waitFor("请稍后", 5, () -> GameView.menuIndex > 0 && GameView.menuIndex < 10);
        Phone.waitFor("the reply", 10, () -> GameView.menuIndex > 20);
    }

    @Test
    public void anUnpaidOrderShowsTheRefusalThenRetriesOrQuits() throws Exception {
        AtomicInteger orders = new AtomicInteger();
        startAtTheOpenScreen(null, orders);
        order();
        assertEquals(1, orders.get());
        assertEquals(0, GameView.activated);
        // The gateway's default status=1182 must select this refusal entry in
        // OrderFlow.errorCodes.
        assertEquals("该用户没有足够的点数余额", OrderFlow.errorCodes[OrderFlow.errorIndex][1]);
        // The right soft key on the refusal leads to screen 52, where another order retries and a
        // further right soft key ends the MIDlet.
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(52);
        order();
        assertEquals(2, orders.get());
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(52);
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitFor("the MIDlet to end", 5, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
    }

    @Test
    public void aReplyWithAnUnknownStatusShowsTheNetworkErrorAndTheReply() throws Exception {
        startAtTheOpenScreen("status=4242", new AtomicInteger());
        order();
        // A status the game does not know leaves errorIndex at -1 and keeps the raw reply body in
        // OrderFlow.response.
        assertEquals(-1, OrderFlow.errorIndex);
        assertEquals("status=4242", OrderFlow.response);
        assertEquals(0, GameView.activated);
    }

    @Test
    public void aPaidReplySavesTheActivationAndTheNextStartRunsToTheTitle() throws Throwable {
        startAtTheOpenScreen("ret=0&status=1300", new AtomicInteger());
        order();
        assertEquals(1, GameView.activated);
        byte[] record = Phone.record();
        // The first int of the record is the activation flag, in Phone.savedRecord's layout.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(record)).readInt());
        Phone.key(GameView.KEY_SOFT_RIGHT);
        Phone.waitForScreen(0);
        // restart boots a new phone holding this record, so startsAsActivated shows that
        // activation survives a restart.
        Phone.restart(BillingTest.class, "startsAsActivated", record);
    }

    public void startsAsActivated() throws Exception {
        Phone.startToTitle(false);
        assertEquals(1, GameView.activated);
    }
}
