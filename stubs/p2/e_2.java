// Stand-in for the Play services task failure listener (obfuscated p2.e_2).
package p2;

public interface e_2 {
    void d(Exception e);
}
