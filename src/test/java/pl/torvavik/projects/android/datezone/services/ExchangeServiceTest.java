/*
 * Robolectric test of the relay in ExchangeService. Three Messenger clients register over the
 * service's binder, each giving an id in arg1 and a code in arg2. Each gets a reply whose arg1 is
 * 1 when accepted or -1 when refused. A dispatch from an accepted client must then reach its
 * addressee with the sender's id, and a dispatch from the refused client must reach no one. Every
 * send drains the main looper, so each reply has arrived before the next assertion runs.
 */
package pl.torvavik.projects.android.datezone.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.messaging.service.MessengerService;

// The relay goes through none of DatezoneApp's wiring.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExchangeServiceTest {

    /** A client that keeps copies of what it receives. */
    private static Messenger client(final List<Message> inbox) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a delivered Message once handleMessage returns, so the inbox
                // keeps a copy; storing msg itself would leave the list holding a reused object.
                inbox.add(Message.obtain(msg));
            }
        });
    }

    private static void send(Messenger to, int what, int arg1, int arg2, Object obj, Messenger replyTo) throws Exception {
        Message m = Message.obtain(null, what, arg1, arg2, obj);
        m.replyTo = replyTo;
        to.send(m);
        // Runs everything queued on the main looper, both the service's handling and any reply to
        // the client, so the inboxes are complete when send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Boot screen (100) and boot handler (101) register with their auth codes; a dispatch from 100
     * addressed to 101 reaches 101 as MSG_DISPATCHED carrying the sender id. A client with a wrong
     * code is refused and its dispatch is dropped.
     */
    @Test
    public void relaysBetweenRegisteredClientsOnly() throws Exception {
        // Only create() is run on the service; its onBind binder, wrapped in a Messenger, is the
        // channel a bound client would use.
        ExchangeService service = Robolectric.buildService(ExchangeService.class).create().get();
        Messenger exchange = new Messenger(service.onBind(
                new Intent(RuntimeEnvironment.getApplication(), ExchangeService.class)));

        List<Message> in100 = new ArrayList<>(), in101 = new ArrayList<>(), in102 = new ArrayList<>();
        Messenger c100 = client(in100), c101 = client(in101), c102 = client(in102);
        // arg1 is the client's id and arg2 its code; replyTo is where the service answers.
        send(exchange, MessengerService.MessageCodes.REGISTER_CLIENT, 100, 1000, null, c100);
        send(exchange, MessengerService.MessageCodes.REGISTER_CLIENT, 101, 1001, null, c101);
        send(exchange, MessengerService.MessageCodes.REGISTER_CLIENT, 102, 1000, null, c102);
        // The first entry of each inbox is the registration reply: 1 for the two accepted clients,
        // -1 for 102, whose code is refused.
        assertEquals(1, in100.get(0).arg1);
        assertEquals(1, in101.get(0).arg1);
        assertEquals(-1, in102.get(0).arg1);

        // arg1 names the addressee (101), arg2 (7) and obj are payload, and replyTo tells the
        // service which registered client is sending.
        send(exchange, ExchangeService.MessageTypes.MSG_DISPATCH_AUTHENTICATED_MESSAGE, 101, 7, "boot status?", c100);
        // Two entries: the registration reply, then the relayed message.
        assertEquals(2, in101.size());
        Message relayed = in101.get(1);
        assertEquals(ExchangeService.MessageTypes.MSG_DISPATCHED, relayed.what);
        // On the relayed copy, arg1 carries the sender's id (100) in place of the addressee's.
        assertEquals(100, relayed.arg1);
        assertEquals(7, relayed.arg2);
        assertEquals("boot status?", relayed.obj);

        // the refused client cannot reach 100
        send(exchange, ExchangeService.MessageTypes.MSG_DISPATCH_AUTHENTICATED_MESSAGE, 100, 7, "x", c102);
        // Client 100 still holds only its registration reply, so the refused client's dispatch was
        // dropped.
        assertEquals(1, in100.size());
        // The refused client got no answer to its dispatch either.
        assertTrue(in102.size() == 1);
    }
}
