/*
 * Submits the concierge profile form three times from home: with an invalid email, with the server
 * stopped, and with the server back. After each attempt it checks the Registry. The email typed
 * before the failure is still shown when the form is reopened, and saving it then registers the
 * user.
 */
package com.zalletra.concierge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.app.Router;
import com.zalletra.common.Registry;
import com.zalletra.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The profile rejects a bad field, shows its dialog when registering fails, and stores and registers the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends StandIn.Restarted {

    @Test
    public void badFieldKeepsTheFormFailureShowsItsDialogSaveRegisters() throws Exception {
        AppHost phone = StandIn.home().step("tap:Accept & continue");
        Router.startUserProfile(phone.activity());
        phone.step("wait:0").step("type:@id/name_view=Maria").step("type:@id/phone_number_view=+351912345678")
                .step("type:@id/email=maria@").step("tap:Save").step("wait:1");
        assertEquals(ProfileActivity.class, phone.activity().getClass());
        assertNull(Registry.getConciergeUserName());

        StandIn.stop();
        // With the server down, the full address gets past the form but the request fails, showing
        // the error dialog and leaving no concierge id.
        phone.step("type:@id/email=maria@example.com").step("tap:Save").step("wait:1");
        assertTrue(phone.shown().toString(), phone.shown().contains("Your request could not be sent. Please try again.  @id/android:message"));
        assertNull(Registry.getConciergeId());

        StandIn.start();
        // Two backs leave the dialog and the form; the reopened form is expected to show the email
        // from the failed attempt.
        phone.step("back").step("back");
        Router.startUserProfile(phone.activity());
        phone.step("wait:0");
        assertTrue(phone.shown().toString(), phone.shown().contains("maria@example.com  @id/email  (text field)"));
        phone.step("tap:Save").step("wait:1");
        assertEquals(HomeActivity.class, phone.activity().getClass());
        assertEquals("Maria", Registry.getConciergeUserName());
        assertEquals("+351912345678", Registry.getPhoneNumber());
        assertNotNull(Registry.getConciergeId());
    }
}
