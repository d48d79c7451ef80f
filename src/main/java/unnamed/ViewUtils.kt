package unnamed

import android.view.View
import android.view.WindowInsets

object ViewUtils {

    /**
     * A view's root window insets.
     *
     * @property windowInsets The root WindowInsets
     */
    class RootInsets(val windowInsets: WindowInsets) {
        companion object {
            /** Root insets of [view], or null before it is attached. */
            fun of(view: View): RootInsets? = view.rootWindowInsets?.let { RootInsets(it) }
        }
    }
}
