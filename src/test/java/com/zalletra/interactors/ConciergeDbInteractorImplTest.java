/*
 * Saves four chat messages for the id 77, one after another, alternating between messages built as
 * from the server and as from the user. It then reads up to 20 messages back and checks that they
 * come in the order written. Each save and the read are bolts Tasks awaited with waitForCompletion
 * before the next step, so no two saves overlap.
 */
package com.zalletra.interactors;

import static org.junit.Assert.assertEquals;

import bolts.Task;

import com.zalletra.concierge.ConciergeStateStore;
import com.zalletra.concierge.db.DBMessage;
import com.zalletra.concierge.pojos.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat's stored list: the app's own messages (no server date or id) come back in the order they were written. */
@RunWith(RobolectricTestRunner.class)
public class ConciergeDbInteractorImplTest {

    @Test
    public void ownMessagesKeepTheirOrder() throws Exception {
        ConciergeDbInteractorImpl db = new ConciergeDbInteractorImpl(new ConciergeStateStore(RuntimeEnvironment.getApplication()));
        String[] texts = {"Before we start, what is your name?", "Maria", "Thank you. What is your phone number?", "+351912345678"};
        for (int k = 0; k < texts.length; k++) {
            // Even indices are the server's questions and odd ones the user's answers, all under
            // the same id 77.
            Message m = k % 2 == 0 ? Message.buildFakeMessageFromServer(texts[k], 77) : Message.buildFakeMessageFromUser(texts[k], 77);
            Task<Long> saved = db.convertAndSaveMessage(m);
            saved.waitForCompletion();
        }
        // The limit of 20 is above the four messages saved, so all of them must come back.
        Task<List<DBMessage>> read = db.getMessages(77, 20);
        read.waitForCompletion();
        List<String> got = new ArrayList<>();
        for (DBMessage m : read.getResult()) got.add(m.getMessage());
        assertEquals(Arrays.asList(texts), got);
    }
}
