/*
 * A process-wide client that routes requests onto a Connection and returns each request's task.
 * getInstance lazily creates one instance with a one-thread scheduler whose threads are named
 * MessengerIpcClient. sendRequest opens a fresh Connection when the current one refuses a request,
 * and sends the request to that new connection.
 */
package app.messenger;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tasks.Task;
import threads.NamedThreadFactory;

public final class MessengerIpcClient {

    public static MessengerIpcClient instance;
    public final Context context;
    public Connection requests = new Connection(this);
    public final ScheduledExecutorService scheduler;
    public int state = 1;

    public MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
        this.scheduler = scheduledExecutorService;
        // Keeping only the application context means an Activity passed in is not retained by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized MessengerIpcClient getInstance(Context context) {
        if (instance == null) {
            instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
        }
        return instance;
    }

    /**
     * Because the method is synchronized, two callers never replace the connection at the same
     * time.
     */
    public final synchronized <T> Task<T> sendRequest(Request<T> request) {
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            String.valueOf(request);
        }
        // A false return means the current connection will not take this request.
        if (!requests.send(request)) {
            requests = new Connection(this);
            requests.send(request);
        }
        return request.completion.task;
    }

}
