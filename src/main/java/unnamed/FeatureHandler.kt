package unnamed

/**
 * Host handler for an optional bridge feature, called with the feature's argument.
 */
fun interface FeatureHandler {
    /**
     * Since this is a fun interface, a lambda can be passed. The argument's type depends on the
     * feature.
     */
    operator fun invoke(arg: Any?)
}
