/*
 * Drives the app through AppHost while StandIn serves the data-group folder, which it starts once
 * for the class before any app is created. pinDialog taps the group picker's logo three times.
 * enter types a PIN, confirms with OK and waits two seconds. The one test checks three cases in
 * order, each from the state the last one left. Tapping Default keeps the picker and app id 998.
 * An unknown PIN shows a toast and leaves the id unchanged. A known PIN reaches home under app id
 * 991.
 */
package com.zalletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalletra.changelocation.ChooseGroupMemberActivity;
import com.zalletra.common.Registry;
import com.zalletra.home.HomeActivity;
import com.zalletra.settings.SettingsAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/** A triple tap on the group picker's logo asks for a PIN, which switches the app id through pinvalidation. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start("stubs/server/data-group");
    }

    private static AppHost pinDialog(AppHost phone) throws Exception {
        return phone.step("tap:@id/main_logo").step("tap:@id/main_logo").step("tap:@id/main_logo");
    }

    private static AppHost enter(AppHost phone, String pin) throws Exception {
        return phone.step("type:Enter Pin=" + pin).step("tap:OK").step("wait:2");
    }

    @Test
    public void defaultUnknownAndKnownPins() throws Exception {
        // Launching, granting location and waiting up to 30 seconds must bring up the picker
        // before the logo is tapped.
        AppHost phone = pinDialog(StandIn.until(new AppHost().launch().step("grant:ACCESS_FINE_LOCATION"), ChooseGroupMemberActivity.class));
        StandIn.until(phone.step("tap:Default"), ChooseGroupMemberActivity.class);
        assertEquals(ChooseGroupMemberActivity.class, phone.activity().getClass());
        assertEquals(998, (int) Registry.INSTANCE.getOriginalAppId());

        enter(pinDialog(phone), "1234");
        assertEquals("Invalid Pin", ShadowToast.getTextOfLatestToast());
        assertEquals(998, (int) Registry.INSTANCE.getAppId());

        // After PIN 1991 the app goes on to home, where the terms prompt is accepted before the
        // checks.
        StandIn.until(enter(pinDialog(phone), "1991"), HomeActivity.class).step("tap:Accept & continue");
        assertEquals(HomeActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains("Castle walks  @id/itemName"));
        assertEquals(991, (int) Registry.INSTANCE.getAppId());
        // Under id 991, home must not offer the change button, and the settings must not include
        // the MEMBER option.
        assertFalse(phone.shown().contains("CHANGE HOTEL  @id/entities_btn"));
        assertFalse(SettingsAdapter.getDefaultOptions().contains(SettingsAdapter.AvailableSettings.MEMBER));
    }
}
