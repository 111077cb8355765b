/*
 * Fills and submits request and booking forms reached from home's shortcuts, and opens a
 * restaurant booking URL as a request. What the server did is taken from what it prints to
 * standard output while one step runs, captured by serverLines. invalidFields walks the view tree
 * and collects the labels of form fields that report themselves invalid. The third test routes
 * HTTP through the server by system properties and clears them afterwards.
 */
package com.zalletra.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalletra.StandIn;
import com.zalletra.common.Registry;
import com.zalletra.home.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Request and booking forms from the home shortcuts of the stand-in's app. */
@RunWith(RobolectricTestRunner.class)
public class RequestFormTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** What the stand-in server prints while the step runs (its calls and what it kept). */
    private static String serverLines(AppHost phone, String step) throws Exception {
        // Standard output is swapped for a buffer during the step and restored in finally, so
        // output after the step is not lost even when the step throws.
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        // UTF-8 is used both for printing and for reading back, so non-ASCII text comes through
        // unchanged.
        System.setOut(new PrintStream(lines, true, "UTF-8"));
        try {
            phone.step(step);
        } finally {
            System.setOut(out);
        }
        return lines.toString("UTF-8");
    }

    private static void invalidFields(View view, List<String> labels) {
        // Depth-first: a field's label is added before its children are visited, so labels come in
        // view-tree order.
        if (view instanceof FormFieldInterface && !((FormFieldInterface<?>) view).isValid()) {
            labels.add(((FormFieldInterface<?>) view).getFormField().getLabel());
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) invalidFields(((ViewGroup) view).getChildAt(k), labels);
        }
    }

    @Test
    public void filledFormReachesTheServerWithItsFieldsAndTheSentDialogClosesIt() throws Exception {
        // Field labels end in * as shown on the form, and each type: step finds its field by that
        // label.
        AppHost phone = StandIn.home().step("tap:Accept & continue").step("tap:Housekeeping").step("type:Name*=Ana Silva")
                .step("type:Phone number*=+351912345678").step("type:E-mail*=ana@example.com").step("type:Room number*=204")
                .step("type:Description*=Two more towels");
        String server = serverLines(phone, "tap:Request");
        // Sending also registers the user for messaging.
        assertTrue(server, server.contains("messagingregisteruser=true"));
        // The request line carries app 998, type 3, user 101 and the fields as JSON, keyed by
        // label without the asterisk and in form order.
        assertTrue(server, server.contains("app=998 type=3 (GENERIC) user=101 content=null/null {\"Name\":\"Ana Silva\","
                + "\"Phone number\":\"+351912345678\",\"E-mail\":\"ana@example.com\",\"Room number\":\"204\",\"Description\":\"Two more towels\"}"));
        // The typed room number is kept in Registry.
        assertEquals("204", Registry.INSTANCE.getRoomNumber());
        assertTrue(phone.shown().toString(), phone.shown().contains("Request sent  @id/android:alertTitle"));
        phone.step("tap:OK");
        assertEquals(HomeActivity.class, phone.activity().getClass());
    }

    @Test
    public void emptyRequiredFieldAndBadPhoneOrEmailAreInvalidAndNothingIsSent() throws Exception {
        // The name is empty, the phone has letters and the e-mail has no domain. The room, the
        // date (picked through its dialog's OK) and the number of people are valid.
        AppHost phone = StandIn.home().step("tap:Accept & continue").step("tap:Book a table").step("type:Name*=")
                .step("type:Phone number*=call me").step("type:E-mail*=ana@").step("type:Room number*=204").step("tap:field:Date*")
                .step("tap:OK").step("type:Number of people*=2");
        String server = serverLines(phone, "tap:Book");
        // No apprequest call reached the server, and the form stays open.
        assertFalse(server, server.contains("apprequest"));
        assertEquals(RequestFormActivity.class, phone.activity().getClass());
        List<String> invalid = new ArrayList<>();
        invalidFields(phone.activity().getWindow().getDecorView(), invalid);
        // Only the three bad fields are listed, in the order they appear on the form.
        assertEquals("[Name, Phone number, E-mail]", invalid.toString());
    }

    @Test
    public void theForkRequestUrlOpensAsTheAffiliateLink() throws Exception {
        AppHost phone = StandIn.home().step("tap:Accept & continue");
        // The unfurl's HEAD goes through the stand-in (as an HTTP proxy it answers every HEAD), not to the site.
        URI standIn = URI.create(System.getProperty("beware.url.production"));
        System.setProperty("http.proxyHost", standIn.getHost());
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
        try {
            RequestsFormFragment.Builder request = RequestsFormFragment.builder();
            request.setRequestURL("m.thefork.com/en_GB/restaurant/1234/reservation/date");
            phone.activity().startActivity(request.newIntent(phone.activity()));
            phone.step("wait:1");
        } finally {
            // The properties are cleared in finally, so later HTTP in the run no longer goes
            // through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The booking URL is wrapped in an affiliate link whose clickref joins the app id 998 and
        // the hotel's name.
        String page = "(web page https://www.awin1.com/cread.php?awinmid=7325&awinaffid=AWIN_AFFILIATE_ID&clickref=998-Hotel_Miradouro"
                + "&p=https%3A%2F%2Fm.thefork.com%2Fen_GB%2Frestaurant%2F1234%2Freservation%2Fdate)  @id/webview";
        boolean shown = false;
        // A prefix match is used, since the web view's line may end in more text after the view
        // id.
        for (String line : phone.shown()) shown |= line.startsWith(page);
        assertTrue(phone.shown().toString(), shown);
    }
}
