package unnamed

import java.util.concurrent.ThreadFactory

/**
 * Makes threads named [name] with the given [daemon] flag.
 */
public class NamedThreadFactory(
    private val name: String,
    private val daemon: Boolean,
) : ThreadFactory {
    /**
     * Every thread gets the same name. Daemon threads don't keep the JVM alive.
     */
    override fun newThread(r: Runnable): Thread = Thread(r, name).apply { isDaemon = daemon }
}
