// Stand-in for the Play services location listener transport's callback.
package locationapi;

public interface ListenerCallback {
    void onCallback();
}
