/*
 * Tests the dispatcher's limit of 64 running async calls and its in-flight bookkeeping: 65 queued
 * calls, of which 64 run and one waits until a slot frees, and a finish against the wrong queue
 * that fails without starting anything.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import kotlin.Unit;
import org.junit.Test;

public class DispatcherTest {
    /**
     * Returns Unit so it can end the call bodies, which return Unit. The timeout result is
     * ignored, and an interrupt is rethrown unchecked because the lambdas cannot throw checked
     * exceptions.
     */
    static Unit await(CountDownLatch l) {
        try {
            l.await(10, SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return Unit.INSTANCE;
    }

    @Test public void runsAtMost64AndStartsNextWhenOneEnds() throws Exception {
        Dispatcher d = new Dispatcher();
        CountDownLatch started = new CountDownLatch(64), first = new CountDownLatch(1), rest = new CountDownLatch(1);
        CountDownLatch last = new CountDownLatch(1);
        String[] thread = new String[1];
        d.getReadyAsyncCalls().add(new Call.AsyncCall(d, () -> { started.countDown(); return await(first); }));
        for (int i = 1; i < 64; i++) d.getReadyAsyncCalls().add(new Call.AsyncCall(d, () -> { started.countDown(); return await(rest); }));
        d.getReadyAsyncCalls().add(new Call.AsyncCall(d, () -> { thread[0] = Thread.currentThread().getName(); last.countDown(); return Unit.INSTANCE; }));
        Call sync = new Call();
        d.getRunningSyncCalls().add(sync);
        // Finishing the sync call is the only step here that starts the queued async calls.
        d.finished(d.getRunningSyncCalls(), sync);
        try {
            assertTrue(started.await(10, SECONDS));
            synchronized (d) {
                assertEquals(64, d.getRunningAsyncCalls().size());
                assertEquals(1, d.getReadyAsyncCalls().size());
            }
            // Ending the first call frees one of the 64 slots, which lets the 65th call start.
            first.countDown();
            assertTrue(last.await(10, SECONDS));
            assertEquals(Util.userAgent + " Dispatcher", thread[0]);
        } finally {
            // Releases the 63 other calls even when an assertion fails, so no worker stays blocked
            // until its timeout.
            rest.countDown();
        }
        for (int i = 0; i < 100 && !d.getRunningAsyncCalls().isEmpty(); i++) Thread.sleep(50);
        synchronized (d) {
            assertTrue(d.getRunningAsyncCalls().isEmpty());
        }
    }

    @Test public void finishingACallNotInFlightThrows() {
        Dispatcher d = new Dispatcher();
        Call.AsyncCall call = new Call.AsyncCall(d, () -> Unit.INSTANCE);
        d.getReadyAsyncCalls().add(call);
        // The call is only in the ready queue, so finishing it against the running queue is
        // rejected, no executor is created and the ready queue keeps it.
        AssertionError e = assertThrows(AssertionError.class, () -> d.finished(d.getRunningAsyncCalls(), call));
        assertEquals("Call wasn't in-flight!", e.getMessage());
        assertNull(d.getExecutor());
        assertEquals(1, d.getReadyAsyncCalls().size());
    }
}
