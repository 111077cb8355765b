/*
 * Feeds FCM data messages to the app as AppHost push steps and taps the resulting notification,
 * checking which screen opens and what it shows. The second test calls
 * StandardZalleTraNotification directly and reads posted notifications through Robolectric's
 * shadow of the NotificationManager. Notifications stay posted between steps, so that test cancels
 * them after each round.
 */
package com.zalletra.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalletra.StandIn;
import com.zalletra.app.SplashScreen;
import com.zalletra.app.StandardZalleTraNotification;
import com.zalletra.concierge.views.ConciergeActivity;
import com.zalletra.content.ContentDetailActivity;
import com.zalletra.home.HomeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import host.AppHost;

/** An FCM data message becomes a notification whose tap opens the screen its action names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /**
     * The action is put as a string value, so its JSON is escaped inside the outer object; a null
     * action leaves the key out, giving for example push:{"alert":"Hi"}.
     */
    private static String push(String alert, String action) throws Exception {
        JSONObject data = new JSONObject().put("alert", alert);
        if (action != null) data.put("action", action);
        return "push:" + data;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /**
     * Posts the message and taps its notification, then requires the top activity to be the given
     * class and one shown entry to equal the given line exactly.
     */
    private static void opens(AppHost phone, String alert, String action, Class<?> screen, String line) throws Exception {
        phone.step(push(alert, action)).step("notification");
        assertEquals(screen, phone.activity().getClass());
        List<String> shown = phone.shown();
        assertTrue(shown.toString(), shown.contains(line));
    }

    @Test
    public void eachKindOfMessageOpensItsScreen() throws Exception {
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION").step("wait:10");
        opens(phone, "Visit", "{\"contentId\":1011,\"screen\":\"Point\"}", ContentDetailActivity.class, "São Jorge Castle  @id/nav_title");
        // Each back leaves the opened detail before the next message is posted.
        phone.step("back");
        opens(phone, "Tonight", "{\"contentId\":8001,\"screen\":\"Event\"}", ContentDetailActivity.class, "Jazz by the river  @id/nav_title");
        phone.step("back");
        opens(phone, "Walk", "{\"contentId\":102,\"screen\":\"Collection\"}", ContentDetailActivity.class, "Alfama on foot  @id/nav_title");
        phone.step("back");
        opens(phone, "Hello", "{\"screen\":\"Concierge\"}", ConciergeActivity.class, "Concierge  @id/nav_title");
        // With the chat open a concierge message refreshes it and posts nothing.
        int posted = notifications().size();
        phone.step(push("Again", "{\"screen\":\"Concierge\"}"));
        assertEquals(posted, notifications().size());
        phone.step("back");
        // With no action the tap lands on HomeActivity, which shows the alert text as a dialog
        // message.
        opens(phone, "Pool closes at 8", null, HomeActivity.class, "Pool closes at 8  @id/android:message");
    }

    @Test
    public void noAlertPostsNothingAndUnusableActionsFallBackToTheText() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("action", "{\"contentId\":1011,\"screen\":\"Point\"}");
        // Without an alert the call returns false and nothing is posted, even though the action is
        // valid.
        assertFalse(StandardZalleTraNotification.INSTANCE.tryDisplayStandardNotif(app, data));
        assertEquals(0, notifications().size());

        data.put("alert", "Text");
        // Malformed JSON, a JSON null, a screen without contentId and an unrecognised screen each
        // still post, and the tap opens SplashScreen carrying the alert as the txt extra.
        for (String action : new String[]{"{not json", "null", "{\"screen\":\"Point\"}", "{\"contentId\":5,\"screen\":\"Shop\"}"}) {
            data.put("action", action);
            assertTrue(StandardZalleTraNotification.INSTANCE.tryDisplayStandardNotif(app, data));
            Intent opens = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(action, SplashScreen.class.getName(), opens.getComponent().getClassName());
            assertEquals("Text", opens.getStringExtra("txt"));
            // Cancelling empties the list, so get(0) in the next round reads the new notification.
            manager().cancelAll();
        }
    }
}
