package unnamed;

public final class BuilderUtil {

    private BuilderUtil() {
    }

    /**
     * Appends the value and then the closing char, and returns the built text.
     */
    public static String appendAndClose(StringBuilder builder, Object value, char close) {
        // The builder keeps the appended text. For example, "[a" with the value 1 and ']' gives
        // "[a1]".
        return builder.append(value).append(close).toString();
    }
}
