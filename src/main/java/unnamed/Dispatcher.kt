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

    public fun finished(calls: ArrayDeque<in Call>, call: Call) {
        synchronized(this) {
            if (!calls.remove(call)) throw AssertionError("Call wasn't in-flight!")
        }

        val executableCalls = ArrayList<Call.AsyncCall>()
        synchronized(this) {
            val iterator = readyAsyncCalls.iterator()
            if (iterator.hasNext()) {
                iterator.next()
                if (runningAsyncCalls.size < 64) {
                    // A ready call cannot be promoted here; this path always throws.
                    throw NullPointerException()
                }
            }
        }

        if (executableCalls.size > 0) {
            synchronized(this) {
                if (executor == null) {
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
            throw NullPointerException()
        }
    }
}
