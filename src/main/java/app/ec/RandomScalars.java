/*
 * Draws random scalars below a bound by rejection sampling over values of the bound's bit length.
 */
package app.ec;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.util.BigIntegers;

public class RandomScalars {

    public static BigInteger nonZeroRandomBelow(BigInteger k, SecureRandom s) {
        // Example: k = 10 has bit length 4, so draws span 0..15, and 0 or 10..15 are drawn again.
        int numBits = k.bitLength();
        BigInteger r;

        // Draw until the value lies in the range [1, k).
        do {
            r = BigIntegers.createRandomBigInteger(numBits, s);
        } while (r.equals(ECConstants.ZERO) || r.compareTo(k) >= 0);
        return r;
    }
}
