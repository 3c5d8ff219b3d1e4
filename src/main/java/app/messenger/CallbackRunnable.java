/*
 * A single Runnable class that picks its callback from kind, a code fixed by whichever constructor
 * ran, and applies it to target. The callbacks fail a task with a TIMEOUT IOException, cancel a
 * notification once per process, call into an API connection, report a sign-in failure, or run a
 * runnable at default thread priority. Others process a scheduled worker, fire a cancel listener,
 * save a preference queue, or finish a service bind request. run casts target back to the type
 * stored by the constructor that set kind, so the two must always be set together.
 */
package app.messenger;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import googleapi.ClientSignInCallback;
import googleapi.NotificationCleanup;
import googleapi.SignInCallback;
import googleapi.SignInCoordinator;

import messaging.PreferenceQueue;
import messaging.ServiceBinder;

import playservices.Availability;
import playservices.AvailabilityFlags;

import scheduling.ScheduledWorker;

import tasks.CancelListener;
import tasks.ListenerRegistration;
import tasks.TaskCompletionSource;

public final class CallbackRunnable implements Runnable {
    /**
     * The branch codes are 0, 1, 2, 4, 5, 6, 7, 8 and 9. No constructor assigns 3, and code 9
     * reaches run through the default branch.
     */
    public final int kind;
    /**
     * Cast back in run according to kind.
     */
    public Object target;

    public CallbackRunnable(Runnable runnable) {
        this.kind = 5;
        this.target = runnable;
    }

    public CallbackRunnable(SignInCoordinator coordinator) {
        this.kind = 4;
        this.target = coordinator;
    }

    public CallbackRunnable(NotificationCleanup cleanup) {
        this.kind = 1;
        this.target = cleanup;
    }

    public CallbackRunnable(PreferenceQueue preferenceQueue) {
        this.kind = 8;
        this.target = preferenceQueue;
    }

    public CallbackRunnable(TaskCompletionSource taskCompletionSource) {
        this.kind = 0;
        this.target = taskCompletionSource;
    }

    public CallbackRunnable(ScheduledWorker worker) {
        this.kind = 6;
        this.target = worker;
    }

    public CallbackRunnable(com.google.android.gms.common.api.internal.k_2 apiConnection) {
        this.kind = 2;
        this.target = apiConnection;
    }

    public CallbackRunnable(ListenerRegistration registration) {
        this.kind = 7;
        this.target = registration;
    }

    public CallbackRunnable(ServiceBinder.BindRequest bindRequest) {
        this.kind = 9;
        this.target = bindRequest;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Rejects the source's task with an IOException whose message is TIMEOUT.
            case 0: {
                ((TaskCompletionSource)this.target).setException(new IOException("TIMEOUT"));
                return;
            }
            case 1: {
                NotificationCleanup cleanup = (NotificationCleanup)this.target;
                Availability availability = cleanup.availability;
                Context context = cleanup.context;
                Objects.requireNonNull(availability);
                // getAndSet(true) lets only the first run across all instances attempt the cancel.
                // Every later run sees true and skips it.
                if (!AvailabilityFlags.notificationCanceled.getAndSet(true)) {
                    try {
                        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                        }
                    } catch (SecurityException e) {
                        // cancelling is best effort
                    }
                }
                return;
            }
            case 2: {
                ((com.google.android.gms.common.api.internal.k_2)this.target).g();
                return;
            }
            case 4: {
                SignInCallback callback = ((SignInCoordinator)this.target).callback;
                // Sends the callback a failure ConnectionResult built from status code 4.
                ConnectionResult connectionResult = new ConnectionResult(4);
                ((ClientSignInCallback)callback).onSignInFailed(connectionResult);
                return;
            }
            case 5: {
                // Priority 0 is the default thread priority, so the wrapped runnable does not
                // inherit whatever priority the executing thread had before.
                android.os.Process.setThreadPriority(0);
                ((Runnable)this.target).run();
                return;
            }
            case 6: {
                ScheduledWorker worker = (ScheduledWorker)this.target;
                ScheduledExecutorService executor = ScheduledWorker.executor;
                worker.process();
                return;
            }
            case 7: {
                Object object = ((ListenerRegistration)this.target).source;
                // Holds the registration's source lock while reading and calling the listener. A
                // null listener is skipped.
                synchronized (object) {
                    CancelListener listener = (CancelListener)((ListenerRegistration)this.target).listener;
                    if (listener != null) {
                        listener.onCanceled();
                    }
                    return;
                }
            }
            case 8: {
                PreferenceQueue preferenceQueue = (PreferenceQueue)this.target;
                // Locking the entries collection keeps entries from being added or removed while
                // they are being serialized.
                synchronized (preferenceQueue.entries) {
                    SharedPreferences.Editor editor = preferenceQueue.preferences.edit();
                    String key = preferenceQueue.key;
                    // Each entry is followed by the separator. For example, entries a and b with
                    // separator "," are stored as "a,b," with a trailing separator.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String entry : preferenceQueue.entries) {
                        stringBuilder.append(entry);
                        stringBuilder.append(preferenceQueue.separator);
                    }
                    // commit writes synchronously, so the running thread blocks until the
                    // preferences are persisted.
                    editor.putString(key, stringBuilder.toString()).commit();
                    return;
                }
            }
            // Only kind 9 reaches this branch.
            default: {
                ServiceBinder.BindRequest bindRequest = (ServiceBinder.BindRequest)this.target;
                bindRequest.intent.getAction();
                bindRequest.finish();
                return;
            }
        }
    }

}
