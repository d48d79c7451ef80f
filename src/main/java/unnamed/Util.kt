package unnamed

public object Util {
    /** The client's name and version. */
    public const val userAgent: String = "AdFitSDK/3.22.4"
}
