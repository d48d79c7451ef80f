package unnamed

object JsCallbacks {
    /** A callback id put into a single-quoted JS string: letters, digits, '_' and '-' only. */
    val idPattern = Regex("[A-Za-z0-9_-]+")
}
