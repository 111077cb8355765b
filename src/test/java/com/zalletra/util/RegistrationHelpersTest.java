/*
 * Checks push-token registration two ways. Launched through AppHost with location granted, the app
 * must send the StandIn server a registertoken line that carries the device token and the entity
 * ids. Driven on a virtual clock, retryWithInternet must retry failures on its delays and end in
 * the error once the last delay passes. The clock tests route RxJava's computation scheduler to a
 * TestScheduler, and the @After reset puts the real schedulers back for later tests.
 */
package com.zalletra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.app.NetworkObservableKt;
import com.zalletra.app.fcm.Gcm;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import standin.StandInServer;

/** The device's push token reaches the server with the entity; failed calls wait on the back-off. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationHelpersTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @After
    public void realTime() {
        RxJavaPlugins.reset();
    }

    @Test
    public void homeRegistersThePushTokenWithTheEntity() throws Exception {
        new AppHost().launch().step("grant:ACCESS_FINE_LOCATION");
        String token = Gcm.getGcmToken().getValue();
        // The spaces around each value stop a token or id that is only the start of a longer value
        // from matching.
        assertTrue(StandInServer.logged().stream().anyMatch(line -> line.contains("[registertoken app=998 token=" + token + " ")
                && line.contains(" hospitalityid=77 accommodationid=77 ")));
    }

    @Test
    public void failedCallsAreRetriedOnTheMinuteBackOff() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AtomicInteger calls = new AtomicInteger();
        Single<String> call = Single.fromCallable(() -> {
            // Calls 1 to 3 throw and the fourth returns, so the retry must outlast three failures.
            if (calls.incrementAndGet() < 4) throw new IOException("offline");
            return "registered";
        });
        TestObserver<String> result = NetworkObservableKt.retryWithInternet(call, "test", null, TimeUnit.MINUTES,
                NetworkObservableKt.infiniteMinuteObservable()).test();
        // The counts pin the schedule: calls 1 and 2 happen at time zero, none more by 59 seconds,
        // call 3 at the 60-second mark, and call 4 succeeds within the next five minutes.
        clock.triggerActions();
        assertEquals(2, calls.get());
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        assertEquals(2, calls.get());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(3, calls.get());
        clock.advanceTimeBy(5, TimeUnit.MINUTES);
        result.assertValue("registered");
    }

    @Test
    public void aCallStillFailingAfterItsLastDelayEndsInItsError() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        IOException offline = new IOException("offline");
        // With the delay argument 1 and the clock moved past one second, both the Completable and
        // the Single form must deliver the very IOException they failed with.
        TestObserver<Void> completable = NetworkObservableKt.retryWithInternet(Completable.error(offline), "test", null, TimeUnit.SECONDS, 1L).test();
        TestObserver<Object> single = NetworkObservableKt.retryWithInternet(Single.error(offline), "test", null, TimeUnit.SECONDS, 1L).test();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        completable.assertError(offline);
        single.assertError(offline);
    }
}
