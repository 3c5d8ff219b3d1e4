package device.register;

/**
 * Message text for a failed server call: the prefix followed by the exception with its class name.
 */
public class ExceptionFormatter {
    public static String format(Throwable ex, StringBuilder prefix) {
        return prefix.append(ex).toString();
    }
}
