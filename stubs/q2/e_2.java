// Stand-in for the Play Integrity token response (obfuscated q2.e_2): a() is the token.
package q2;

public interface e_2 {
    String a();
}
