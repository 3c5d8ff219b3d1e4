// Stand-in for an obfuscated AndroidX helper the app calls to start a log prefix: a new
// StringBuilder holding the text.
package androidx.activity.result;

public final class a_2 {
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
