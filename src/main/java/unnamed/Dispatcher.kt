/*
 * Tracks calls in three deques guarded by the Dispatcher's own lock. When a call finishes, it
 * promotes waiting async calls into the running set and hands them to a lazily created thread
 * pool, submitting outside the lock.
 */
package unnamed

import java.util.ArrayDeque
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

public class Dispatcher {
    public var executor: ThreadPoolExecutor? = null

    public val readyAsyncCalls: ArrayDeque<Call.AsyncCall> = ArrayDeque()

    public val runningAsyncCalls: ArrayDeque<Call.AsyncCall> = ArrayDeque()

    public val runningSyncCalls: ArrayDeque<Call> = ArrayDeque()

    public fun <T : Call> finished(calls: ArrayDeque<T>, call: T) {
        synchronized(this) {
            if (!calls.remove(call)) throw AssertionError("Call wasn't in-flight!")
        }

        val executableCalls = ArrayList<Call.AsyncCall>()
        synchronized(this) {
            val iterator = readyAsyncCalls.iterator()
            while (iterator.hasNext()) {
                val asyncCall = iterator.next()
                // Caps running async calls at 64; with 63 running and three ready, only the first
                // ready call is promoted and the others stay queued.
                if (runningAsyncCalls.size < 64) {
                    iterator.remove()
                    runningAsyncCalls.add(asyncCall)
                    executableCalls.add(asyncCall)
                }
            }
        }

        if (executableCalls.size > 0) {
            synchronized(this) {
                if (executor == null) {
                    // Zero core threads, no upper bound, 60-second idle timeout and a
                    // SynchronousQueue: each task goes to an idle thread or starts a new one.
                    executor = ThreadPoolExecutor(
                        0,
                        Int.MAX_VALUE,
                        60L,
                        TimeUnit.SECONDS,
                        SynchronousQueue(),
                        NamedThreadFactory("${Util.userAgent} Dispatcher", false)
                    )
                }
            }
            executableCalls.forEach { executor!!.execute(it) }
        }
    }
}
