// Stand-in for the Play services completion listener.
package tasks;

public interface CompletionListener {
    void onComplete(Task task);
}
