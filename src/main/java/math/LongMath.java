/*
 * Computes a*b+c+d in long arithmetic, which wraps silently on overflow.
 */
package math;

public final class LongMath {

  public static long multiplyAdd(long a, long b, long c, long d) {
    return a * b + c + d;
  }
}
