/*
 * Checks how BewareApi builds request URLs after setup: the server address with its space
 * percent-encoded, then ?Request=%5B and the call. getUrlWithIds appends applicationId and
 * customerId to that, each closed by a semicolon. Values changed later with setCustomerId and
 * setAppId show in the next URL. A URL asked for before setup fails with an AssertionFailedError.
 */
package pt.beware.common;

import static org.junit.Assert.assertEquals;

import com.renleren.common.LibraryTestApp;
import com.renleren.common.VolleyApiClient;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryTestApp.class)
public class BewareApiTest {

    @Test
    public void requestUrlHoldsCallThenIdentificationWithSpacesEncoded() {
        BewareApi api = new BewareApi(new VolleyApiClient());
        api.setup("http://host/a b", "cust", 5, BewareApi.ServerType.PRODUCTION);

        assertEquals("http://host/a%20b?Request=%5Broutedescription=true;routeid=7;applicationId=5;customerId=cust;",
                api.getUrlWithIds("routedescription=true;routeid=7"));
        // The second argument, 9, takes the applicationId place instead of setup's 5.
        assertEquals("http://host/a%20b?Request=%5Bx;applicationId=9;customerId=cust;", api.getUrlWithIds("x", 9));
        assertEquals("http://host/a%20b?Request=%5Bx", api.getUrl("x"));
    }

    @Test
    public void customerIdReachesUrlsAtOnce() {
        BewareApi api = new BewareApi(new VolleyApiClient());
        api.setup("http://host", "first", 5, BewareApi.ServerType.STAGING);
        api.setCustomerId("second");
        assertEquals("http://host?Request=%5Bx;applicationId=5;customerId=second;", api.getUrlWithIds("x"));

        api.setAppId(6);
        assertEquals("http://host?Request=%5Bx;applicationId=6;customerId=second;", api.getUrlWithIds("x"));
    }

    @Test(expected = AssertionFailedError.class)
    public void urlWithoutServerFails() {
        new BewareApi(new VolleyApiClient()).getUrl("x");
    }
}
