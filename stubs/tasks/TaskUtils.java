// Stand-in for the Play services task helpers.
package tasks;

public final class TaskUtils {
    private TaskUtils() {
    }

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<>();
        task.setResult(value);
        return task;
    }
}
