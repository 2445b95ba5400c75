/*
 * Before each test this boots settings, password storage and the session manager, then checks how
 * the ads code builds banners on BrowseSavedMediaActivityMainView. The first test includes a MoPub
 * banner, adds packet 330 from a JSON reply read by the app's JSoup-based HTTP parser, and expects
 * no banner afterwards. The second starts the remote config service, runs the app's
 * initializeWithSessionManager, and waits for the ad delegate's MoPub module before checking the
 * banner's unit id. After each test packet 330 is removed and the session is cleaned up, because
 * this state is reached through getInstance and outlives one test.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.nio.charset.StandardCharsets;

import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.parsers.http.clientimpl.JSoupHttpParser;
import pl.torvavik.base.common.reader.ByteReader;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.AppConfigSessionManagerService;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.os.android.activities.mainview.BrowseSavedMediaActivityMainView;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * The paid "no ads" packet 330 gates the banners a screen includes; the units they get.
 */
@RunWith(RobolectricTestRunner.class)
public class AnAdsCommonBannerGateTest {

    /**
     * The repository read from the settings' application after the session manager is up; packet
     * 330 is added to and removed from this same object.
     */
    private ActivationRepository activation;

    @Before
    public void bootAsTheAppDoes() {
        Application app = RuntimeEnvironment.getApplication();
        // no Play services here, and the session's background services are not what this checks:
        // their binds fail as on a device that refuses them
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // Declaring the advertising-id action unbindable makes that bind fail instead of hanging
        // unanswered.
        shadowApp.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        for (Class<?> service : new Class<?>[]{ConversationListService.class, UnreadMessagesService.class,
                NotificationsService.class, ParseUserProfileService.class}) {
            // Each of the four session services gets a failing bind in the same way.
            shadowApp.declareComponentUnbindable(new ComponentName(app, service));
        }
        // BootThread's order: settings, password storage, session manager
        Settings.initialize(app, null, Settings.initializeConscrypt());
        // The factory ignores forClass and gives every class a UserDirectoryController on the
        // given context.
        PasswordStorage<?> passwordStorage = new PasswordStorage<>(app, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
        SessionManager.initialize(Settings.getInstance(), passwordStorage);
        activation = Settings.getInstance().getApplicationSafe().getAppActivation();
    }

    @After
    public void dropPacketAndSession() {
        // with no saved activation this is the shared Activation.EMPTY_STANDARD
        if (activation != null) {
            // Removing 330 keeps the packet out of the next test, which would otherwise see no
            // banners.
            activation.getActivationMap().remove(330);
        }
        // ends the session and drops the settings, so later tests start unbooted
        SessionManager.getInstance().cleanup(false);
    }

    @Test
    public void noBannerWithPacket330ValidOneWithout() {
        BrowseSavedMediaActivityMainView activity = Robolectric.buildActivity(BrowseSavedMediaActivityMainView.class).setup().get();
        AdsInterfaces ads = AdFactories.getAdsInterface(activity);
        // The MoPub unit comes from the delegate under the key "mopub_b1t"; both the with-packet
        // and without-packet calls use it.
        String unit = AnAdsCommon.getInstance(activity).getDelegateSafe().getMoPubUnit("mopub_b1t");

        RelativeLayout list = new RelativeLayout(activity);
        // Without the packet a banner view is returned and added as the only child of list.
        assertNotNull(ads.includeAndGetBannerAddView(activity, unit, list));
        assertEquals(1, list.getChildCount());

        // the packet arrives as the activation service's reply, read by the app's own parser
        long nowS = System.currentTimeMillis() / 1000;
        // One entry: packet 330, valid from now for 31 days.
        String body = "{\"result\":[{\"packet\":330,\"valid_from_unix\":" + nowS + ",\"valid_period_days\":31}]}";
        // The test expects addPacketFromResponse to return -139 for this reply.
        assertEquals(-139, activation.addPacketFromResponse(reply(body)));

        // A fresh layout, so the child count reflects only this second include.
        list = new RelativeLayout(activity);
        // With 330 active, no view is returned and nothing is added to the layout.
        assertNull(ads.includeAndGetBannerAddView(activity, unit, list));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void afterTheRemoteConfigABannerGetsItsUnitFromTheResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnAdsDelegate delegate = AnAdsCommon.getInstance(app).getDelegateSafe();
        // the system's part: the remote config service the app starts is the one it binds
        Intent intent = new Intent(app, AppConfigSessionManagerService.class);
        // The service is created and given onStartCommand with flags 0 and startId 1, as the
        // system would start it.
        AppConfigSessionManagerService service = Robolectric.buildService(AppConfigSessionManagerService.class, intent)
                .create().startCommand(0, 1).get();
        // Registers the service's own binder for this intent, so the app's bind reaches this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        // DatezoneApp's start once the session manager is up: the default Firebase app from the
        // resources, the remote config service fetching with it
        ReflectionHelpers.callInstanceMethod(app, "initializeWithSessionManager",
                ReflectionHelpers.ClassParameter.from(SessionManager2.class, SessionManager.getInstance()));
        // Polls for up to 400 × 50 ms = 20 s and idles the main looper each round, so callbacks
        // posted there can set the module.
        for (int i = 0; i < 400 && delegate.getMoPubModule() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(delegate.getMoPubModule());

        BrowseSavedMediaActivityMainView activity = Robolectric.buildActivity(BrowseSavedMediaActivityMainView.class).setup().get();
        MoPubView banner = (MoPubView) AdFactories.getAdsInterface(activity).includeAndGetBannerAddView(activity,
                delegate.getMoPubUnit("mopub_b1t"), new RelativeLayout(activity));
        // Even after remote config, the banner's unit id matches the R.string.mopub_b1t resource.
        assertEquals(app.getString(R.string.mopub_b1t), banner.getAdUnitId());
    }

    /**
     * Builds raw HTTP/1.1 bytes (an ASCII head, a blank line, then the UTF-8 body) and parses them
     * as a response read off a socket would be.
     */
    private static HttpRawResponse reply(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts the body's UTF-8 bytes, not its characters; for a body of {} it
        // would be 2.
        String head = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\n\r\n";
        byte[] headBytes = head.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[headBytes.length + body.length];
        System.arraycopy(headBytes, 0, all, 0, headBytes.length);
        System.arraycopy(body, 0, all, headBytes.length, body.length);
        HttpRawResponse response = new HttpRawResponse(JSoupHttpParser.getImplementation());
        response.parseFromMixedBytesReader(new ByteReader(all));
        return response;
    }
}
