/*
 * Opens screens built from configuration, either from home's menu or from AppScreen models passed
 * through Router, and checks their tabs and contents. It covers one tab per view, web pages,
 * forms, a searchable list, a browser hand-off and fallback pages. menuEnd scrolls home twice to
 * reach the last menu items, and hotelServices opens one screen and asserts that it is a
 * GenericActivity. Each tab change is followed by a one-second wait so the content can load before
 * shown() is read.
 */
package com.zalletra.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.app.Router;
import com.zalletra.home.HomeActivity;
import com.zalletra.screens.model.AppScreen;
import com.zalletra.screens.model.AppView;
import com.zalletra.screens.model.ViewType;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Configured screens and the custom link opened in the browser, from the home menu of the stand-in's app. */
@RunWith(RobolectricTestRunner.class)
public class GenericActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Home scrolled down to its last menu items. */
    private static AppHost menuEnd() throws Exception {
        // Two scrolls reach the last items, Hotel services and City guide.
        return StandIn.home().step("tap:Accept & continue").step("scroll").step("scroll");
    }

    private static AppHost hotelServices() throws Exception {
        // The one-second wait lets the screen's views load before its class is checked.
        AppHost phone = menuEnd().step("tap:Hotel services").step("wait:1");
        assertEquals(phone.shown().toString(), GenericActivity.class, phone.activity().getClass());
        return phone;
    }

    /** A line that starts with start and holds rest (a web view's line ends in "(off screen)": it has no height here). */
    private static boolean shows(AppHost phone, String start, String rest) {
        // Returns on the first matching line; a rest of "" matches any line with that start.
        for (String line : phone.shown()) if (line.startsWith(start) && line.contains(rest)) return true;
        return false;
    }

    @Test
    public void customScreenHasATabPerViewWithTheViewsContentsFetched() throws Exception {
        AppHost phone = hotelServices();
        List<String> shown = phone.shown();
        // Each configured view appears as a tab named after it.
        for (String tab : new String[]{"Services", "About us", "Housekeeping", "Shops"}) assertTrue(tab, shown.contains(tab));
        assertTrue(shown.toString(), shown.contains("Breakfast on the terrace  @id/title"));
        assertTrue(shown.toString(), shown.contains("Book  @id/book_btn"));

        phone.step("tap:About us").step("wait:1");
        // The server's port changes between runs, so only the start and the page path are matched.
        assertTrue(phone.shown().toString(), shows(phone, "(web page http://127.0.0.1:", "/Upload/pages/about.html)  @id/webview"));
        phone.step("tap:Housekeeping").step("wait:1");
        // The form tab shows its required Description field.
        assertTrue(phone.shown().toString(), phone.shown().contains("Description*"));
        phone.step("tap:Shops").step("wait:1");
        assertTrue(phone.shown().toString(), phone.shown().contains("Cork shop  @id/title_view"));
        // The shops list's right button is clickable.
        assertTrue(phone.shown().toString(), phone.shown().contains("(clickable)  @id/right_button"));
    }

    @Test
    public void searchOfALongCompactListKeepsTheMatchingNames() throws Exception {
        AppHost phone = hotelServices().step("tap:Shops").step("wait:1");
        assertTrue(phone.shown().toString(), phone.shown().contains("[hint: Search]  (text field)"));
        // Typing WINE finds Wine cellar, so the search ignores case, and non-matching rows drop
        // out.
        phone.step("type:Search=WINE").step("wait:1");
        assertTrue(phone.shown().toString(), phone.shown().contains("Wine cellar  @id/title_view"));
        assertFalse(phone.shown().toString(), phone.shown().contains("Cork shop  @id/title_view"));
        // Clearing the search brings back the full list.
        phone.step("type:Search=").step("wait:1");
        assertTrue(phone.shown().toString(), phone.shown().contains("Cork shop  @id/title_view"));
    }

    @Test
    public void singleWebViewFlaggedOpenInBrowserGoesToTheBrowser() throws Exception {
        AppHost phone = menuEnd();
        // The result is discarded; the later call is expected to hold only City guide's intent.
        phone.sentIntents();
        phone.step("tap:City guide");
        // Home stays on top, because the page goes to the browser instead of to a screen.
        assertEquals(HomeActivity.class, phone.activity().getClass());
        List<String> sent = phone.sentIntents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("action=android.intent.action.VIEW data=http://127.0.0.1:"));
        assertTrue(sent.get(0), sent.get(0).contains("/Upload/pages/city-guide.html"));
    }

    @Test
    public void viewsThatCannotBeShownGetAMessagePageAndPdfsTheViewer() throws Exception {
        AppHost phone = menuEnd();
        // A screen without views opens with no tabs.
        phone.activity().startActivity(Router.getSingleScreenIntent(phone.activity(), AppScreen.makeScreen("Empty")));
        phone.step("wait:1");
        assertEquals(phone.shown().toString(), GenericActivity.class, phone.activity().getClass());
        // Three views: an events view, a form with no request type and a web view on a PDF
        // address.
        AppScreen screen = AppScreen.makeScreen("Odds", AppView.makeView(ViewType.EVENTS), AppView.makeView(ViewType.FORM),
                AppView.Companion.makeWebView("http://127.0.0.1:1/menu.pdf", "Menu"));
        phone.activity().startActivity(Router.getSingleScreenIntent(phone.activity(), screen));
        phone.step("wait:1");
        List<String> shown = phone.shown();
        // "\\n\\n" in the source is a literal backslash-n pair twice, which is how shown() reports
        // the message text.
        assertTrue(shown.toString(), shown.contains("\\n\\nEVENTS is not yet supported."));
        // A rest of "" turns this into a prefix match.
        assertTrue(shown.toString(), shows(phone, "\\n\\nRequest Type is not set!", ""));
        phone.step("tap:Menu").step("wait:1");
        // The PDF opens through a document viewer page that takes the PDF's address as its url
        // parameter.
        assertTrue(phone.shown().toString(), shows(phone,
                "(web page https://drive.google.com/viewerng/viewer?embedded=true&url=http://127.0.0.1:1/menu.pdf)", ""));
    }
}
