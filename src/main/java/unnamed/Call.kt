package unnamed

/**
 * A unit of work handed to a [Dispatcher].
 */
public open class Call {

    /**
     * A call run on the dispatcher's executor; it finishes itself through [dispatcher] when done.
     */
    public class AsyncCall(
        private val dispatcher: Dispatcher,
        private val work: () -> Unit,
    ) : Call(), Runnable {
        override fun run() {
            try {
                work()
            } finally {
                // In finally, so the call leaves the running set even when work throws.
                dispatcher.finished(dispatcher.runningAsyncCalls, this)
            }
        }
    }
}
