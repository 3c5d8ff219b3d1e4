package device.register;

import android.os.AsyncTask;

/**
 * Runs the registration again with the same mode; a finished AsyncTask cannot run twice, so a new
 * task is made.
 */
public class RetryRegistration implements Runnable {
    private final RegisterDeviceTask task;

    public RetryRegistration(RegisterDeviceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new RegisterDeviceTask(task.context, task.requestMode, task.showMessages).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
