// Stand-in for the Play services task success listener (obfuscated p2.f_2).
package p2;

public interface f_2 {
    void c(Object result);
}
