package hashing;

/**
 * Key alias used when the regular alias cannot be computed: the inputs joined in a fixed order.
 */
public class HashFallback {
    public static String compute(String prefix, String aesKey, String rsaKey) {
        return prefix + "_" + aesKey + "_" + rsaKey;
    }
}
