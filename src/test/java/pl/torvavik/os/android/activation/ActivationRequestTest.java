/*
 * Feeds ActivationRequest hand-built HTTP replies through onRawResponseSerializable and checks the
 * ActivationRepository it hands to the listener's onActivationDone. Each request starts from a map
 * of packets already held, with packet 100 as Packet.P_STANDART, and asks for packet 102 with an
 * SMS code and a login. For an authorized reply, a refused one and one lacking created_at, the
 * test checks the packets the delivered repository holds and the response code it records.
 */
package pl.torvavik.os.android.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ActivationListener;

/** Packet activation by SMS code: the client service's reply handed to the request as its HTTP client does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationRequestTest {

    /**
     * Built in setUp with Robolectric so that the listener can hand out a real Context.
     */
    private Activity screen;
    /**
     * Set only by onActivationDone; it stays null until a request delivers its repository.
     */
    private ActivationRepository delivered;
    private final Map<Integer, Validatable> previous = new HashMap<>();

    private final ActivationListener listener = new ActivationListener() {
        @Override
        public Context getActivationContext() {
            return screen;
        }

        @Override
        public AppConfig getSettings() {
            // These requests run with no AppConfig.
            return null;
        }

        @Override
        public void onActivationDone(ActivationRepository activationRepository) {
            delivered = activationRepository;
        }
    };

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        previous.put(100, Packet.P_STANDART);
    }

    /**
     * Builds a 200 response holding only the body, which is the form the request is handed here.
     */
    private static HttpRawResponse reply(String body) {
        HttpRawResponse response = new HttpRawResponse();
        response.setStatusCode(200);
        response.setBody(body);
        return response;
    }

    @Test
    public void authorizedReplyAddsTheProPacketAndItsRelatedPacketsToThePreviousOnes() {
        // Current Unix time in seconds, put into created_at so the reply is dated now.
        long now = System.currentTimeMillis() / 1000;
        ActivationRequest request = new ActivationRequest(listener, Activation.RequestType.ACTIVATION,
                previous, 102, "482913", "jan");

        // The reply echoes the code and login given to the request (482913, jan), reports
        // response_code 2 and is authorized.
        request.onRawResponseSerializable(0, reply("{\"is_authorized\":true,\"response_code\":2,"
                + "\"message\":\"activated\",\"sms_otp_set\":\"482913\",\"user_login_set\":\"jan\","
                + "\"created_at\":" + now + "}"), null);

        assertNotNull(delivered);
        assertEquals(2, delivered.getLastResponseCode());
        assertTrue(delivered.existAndIsValid(100));
        assertTrue(delivered.existAndIsValid(102));
        // An activation of 102 also brings every packet in Packet.getAllApplicablePro(), each of
        // which must be present and valid.
        for (int related : Packet.getAllApplicablePro()) {
            assertTrue("packet " + related, delivered.existAndIsValid(related));
        }
        assertTrue(delivered.isValidAdvertPacket());
    }

    @Test
    public void refusedOrBrokenRepliesKeepOnlyThePreviousPackets() {
        long now = System.currentTimeMillis() / 1000;
        ActivationRequest refused = new ActivationRequest(listener, Activation.RequestType.ACTIVATION,
                previous, 102, "000000", "jan");
        // A refused reply still delivers a repository: its code -4 is recorded, 102 is not added,
        // and 100 is kept.
        refused.onRawResponseSerializable(0, reply("{\"is_authorized\":false,\"response_code\":-4,"
                + "\"message\":\"wrong code\",\"sms_otp_set\":\"000000\",\"user_login_set\":\"jan\","
                + "\"created_at\":" + now + "}"), null);
        assertEquals(-4, delivered.getLastResponseCode());
        assertFalse(delivered.isInPacket(102));
        assertTrue(delivered.existAndIsValid(100));

        // Cleared so that the assertNotNull below proves the unreadable reply also reaches the
        // listener.
        delivered = null;
        ActivationRequest broken = new ActivationRequest(listener, Activation.RequestType.ACTIVATION,
                previous, 102, "482913", "jan");
        // no created_at: the reply cannot be read
        broken.onRawResponseSerializable(0, reply("{\"is_authorized\":true,\"response_code\":2,"
                + "\"message\":\"activated\",\"sms_otp_set\":\"482913\",\"user_login_set\":\"jan\"}"), null);
        assertNotNull(delivered);
        // With created_at missing, the reply's own response_code 2 is not taken; the repository
        // records -98.
        assertEquals(-98, delivered.getLastResponseCode());
        assertFalse(delivered.isInPacket(102));
        // Packet 100 alone does not pass the advert packet check that the authorized reply passed.
        assertFalse(delivered.isValidAdvertPacket());
        assertTrue(delivered.existAndIsValid(100));
    }
}
