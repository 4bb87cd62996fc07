/*
 * Walks the account-deletion lifecycle against the backend for one signed-in user: no request yet,
 * a request made, the pending request read back, then two cancellations. Each task reports through
 * answer, which stores success, status and payload in last. await waits for that value and clears
 * it, so the next step cannot read an old reply.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alveto.omrevaluator.clients.UserProfileClients.models.UserAccountDeleteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CancelAccountDeletionTask;
import unnamed.DeleteAccountRequester;
import unnamed.DeleteAccountTask;

@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Object[] last;

    private void answer(boolean success, int status, Object data) {
        last = new Object[]{success, status, data};
    }

    private Object[] await() throws InterruptedException {
        Online.await(() -> last != null);
        Object[] result = last;
        last = null;
        return result;
    }

    @Test
    public void deletionIsRequestedShownAndCancelled() throws Exception {
        Online.start("leaving@school.example");
        new DeleteAccountRequester(context, this::answer);
        // Before any request exists, looking one up answers 404.
        assertEquals(404, await()[1]);

        new DeleteAccountTask(context, this::answer);
        Object[] requested = await();
        assertEquals(200, requested[1]);
        assertEquals("leaving@school.example", ((UserAccountDeleteRequest) requested[2]).getEmail());

        new DeleteAccountRequester(context, this::answer);
        Object[] shown = await();
        assertTrue((Boolean) shown[0]);
        // The requester returns the same pending request, matched by its request time.
        assertEquals(((UserAccountDeleteRequest) requested[2]).getRequestedOn(), ((UserAccountDeleteRequest) shown[2]).getRequestedOn());

        new CancelAccountDeletionTask(context, this::answer);
        assertEquals(200, await()[1]);
        new DeleteAccountRequester(context, this::answer);
        // After cancelling, there is no pending request to show.
        assertEquals(404, await()[1]);
        new CancelAccountDeletionTask(context, this::answer);
        // Cancelling again when nothing is pending also answers 404.
        assertEquals(404, await()[1]);
    }
}
