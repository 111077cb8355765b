package com.zalletra.concierge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletra.R;
import com.zalletra.StandIn;
import com.zalletra.app.NavBar;
import com.zalletra.common.Registry;
import com.zalletra.concierge.pojos.ConciergeState;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** A new user opens the chat from the bubble (closed, then open by the poll, which the bubble follows), registers in it, sends two messages, gets the replies by the poll and opens a link. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeChatTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void newUserRegistersInTheChatSendsAndGetsRepliesByThePoll() throws Exception {
        // The home bubble starts dimmed by the stored (closed) state; offline the poll can't bring the server's, so it holds.
        Registry.setConciergeState(new ConciergeState(2, "OFFLINE", "Closed now", null, true));
        AppHost phone = StandIn.home().step("tap:Accept & continue");
        View bubble = ((NavBar) phone.activity().findViewById(R.id.navbar)).getConciergeView().getChildAt(0);
        assertEquals(0.5f, bubble.getAlpha(), 0f);
        StandIn.stop();
        phone.step("tap:Concierge").step("wait:2");
        assertEquals(ConciergeActivity.class, phone.activity().getClass());
        assertShown(phone, "Closed now  @id/message");
        assertFalse(phone.activity().findViewById(R.id.edit_text).isEnabled());
        // Online the poll brings the open state: the input comes back with the welcome.
        StandIn.start();
        phone.step("back").step("tap:Concierge").step("wait:2");
        assertTrue(phone.activity().findViewById(R.id.edit_text).isEnabled());
        assertFalse(phone.shown().contains("Closed now  @id/message"));
        assertShown(phone, "Before we start, what is your name?  @id/message");
        // The bubble on home follows the state the chat learned.
        assertEquals(1f, bubble.getAlpha(), 0f);

        send(phone, "R2D2");
        assertShown(phone, "Please write your name with letters only.  @id/message");
        send(phone, "Maria");
        assertShown(phone, "Thank you. What is your phone number, so we can reach you?  @id/message");
        send(phone, "+351 912 345 678");
        assertNotNull(Registry.getConciergeId());
        assertEquals("+351912345678", Registry.getPhoneNumber());
        // The history fetched after registering holds the staff's welcome.
        assertShown(phone, "Hello Maria, welcome to Hotel Miradouro! Write to us here at any time.  @id/message");

        send(phone, "What time is breakfast?");
        send(phone, "Do you have a map?");
        phone.step("wait:11");
        assertShown(phone, "Breakfast is served on the terrace from 7:30 to 10:30. Would you like it in your room?  @id/message");
        assertShown(phone, "Here is our map: Example  @id/message");

        // The link opens in the chat's web view; back closes that first.
        View container = phone.activity().findViewById(R.id.webview_container);
        ListView list = phone.activity().findViewById(R.id.list_view);
        TextView link = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        phone.step("wait:0");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull(phone.activity().findViewById(R.id.webview));
        phone.step("back");
        assertEquals(ConciergeActivity.class, phone.activity().getClass());
        assertEquals(View.GONE, container.getVisibility());
    }

    private static void send(AppHost phone, String text) throws Exception {
        phone.step("type:@id/edit_text=" + text).step("tap:Send").step("wait:1");
    }

    private static void assertShown(AppHost phone, String line) {
        List<String> shown = phone.shown();
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(line)));
    }
}
