package text;

/**
 * String helpers.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    // Joins the parts in order.
    public static String concat(String... parts) {
        // A null part is appended as "null"; a null array throws NullPointerException.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
