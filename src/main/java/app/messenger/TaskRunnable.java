/*
 * A Runnable that picks a callback by kind and applies it to owner and payload. The callbacks
 * attach a Connection to a bound service, time out a pending request, notify a held listener or
 * finish a sign-in. Others run task continuations, deliver completion, failure and success
 * listeners, chain success continuations, or run a Callable into a task. Each constructor fixes
 * kind together with the types it puts into owner and payload, and run casts them back.
 * Constructors that would otherwise share a signature are told apart by an extra marker argument.
 * Exceptions from continuations and callables are passed into the result task rather than thrown.
 */
package app.messenger;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.widget.t0_2;
import androidx.appcompat.widget.u0_2;
import androidx.appcompat.widget.v0_2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import googleapi.ClientSignInCallback;
import googleapi.SignInCallback;
import googleapi.SignInCoordinator;

import tasks.CompletableTask;
import tasks.CompletionListener;
import tasks.FailureListener;
import tasks.ListenerRegistration;
import tasks.SuccessContinuation;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskContinuation;
import tasks.TaskExecutionException;
import tasks.TaskExecutors;

public final class TaskRunnable implements Runnable {

    /**
     * The branch codes are 0, 1, 2, 4 and 6 through 12. No constructor assigns 3 or 5, and code 12
     * runs through the default branch.
     */
    public final int kind;
    /**
     * Holds the Connection, the listener holder, the sign-in response, the source task or the
     * result task, depending on kind.
     */
    public final Object owner;
    /**
     * Holds the binder, the request, the notifier, the coordinator, the continuation, the listener
     * registration or the Callable, depending on kind.
     */
    public final Object payload;

    @Override
    public final void run() {
        switch (this.kind) {
            // On service connection, the binder is wrapped as the connection's messenger, the
            // state is set to 2 and ConnectionTask 1 is queued on the client's scheduler. A null
            // binder, or a RemoteException while wrapping, fails the connection with code 0 and
            // that message.
            case 0: {
                Connection connection = (Connection)this.owner;
                IBinder iBinder = (IBinder)this.payload;
                // Holding the connection lock means the messenger and state change as one step
                // relative to other synchronized connection work.
                synchronized (connection) {
                    String message;
                    // The labeled block lets the success path jump past the shared fail call
                    // below.
                    handled : {
                        if (iBinder != null) {
                            try {
                                connection.messenger = new androidx.appcompat.widget.i_2(iBinder);
                                connection.state = 2;
                                connection.client.scheduler.execute(new ConnectionTask(connection, 1));
                                break handled;
                            }
                            catch (RemoteException remoteException) {
                                message = remoteException.getMessage();
                            }
                        } else {
                            message = "Null service connection";
                        }
                        connection.fail(0, message);
                    }
                }
                return;
            }
            // Timeout for one request. If its id is still pending, the entry is removed, the
            // request is failed with a timeout RequestException and releaseIfIdle is called. If
            // the id is no longer in the map, nothing happens.
            case 1: {
                Connection connection = (Connection)this.owner;
                int requestId = ((Request)this.payload).requestId;
                synchronized (connection) {
                    Request<?> request = (Request<?>)connection.pendingRequests.get(requestId);
                    if (request != null) {
                        connection.pendingRequests.remove(requestId);
                        request.fail(new RequestException("Timed out waiting for response", null));
                        connection.releaseIfIdle();
                    }
                    return;
                }
            }
            // When the holder's listener is null, onNotifyListenerFailed is called instead. A
            // RuntimeException from the listener also triggers onNotifyListenerFailed and is then
            // rethrown to the executing thread.
            case 2: {
                com.google.android.gms.common.api.internal.ListenerHolder listenerHolder = (com.google.android.gms.common.api.internal.ListenerHolder)this.owner;
                com.google.android.gms.common.api.internal.ListenerHolder.Notifier notifier = (com.google.android.gms.common.api.internal.ListenerHolder.Notifier)this.payload;
                Object listener = listenerHolder.listener;
                if (listener == null) {
                    notifier.onNotifyListenerFailed();
                    return;
                }
                try {
                    notifier.notifyListener(listener);
                }
                catch (RuntimeException runtimeException) {
                    notifier.onNotifyListenerFailed();
                    throw runtimeException;
                }
                return;
            }
            // Handles a sign-in response. The outer result must pass h() and then the
            // resolve-account result must pass h(). Only then are the account accessor and scopes
            // stored on the callback. When either check fails, that ConnectionResult is passed to
            // onSignInFailed.
            case 4: {
                SignInCoordinator coordinator = (SignInCoordinator)this.payload;
                zak response = (zak)this.owner;
                com.google.android.gms.common.api.Api.AbstractClientBuilder clientBuilder = SignInCoordinator.clientBuilder;
                ConnectionResult result = response.b;
                if (result.h()) {
                    zav resolveResponse = response.c;
                    // A successful outer result with no resolve response throws here, before the
                    // disconnect below.
                    Objects.requireNonNull(resolveResponse, "null reference");
                    result = resolveResponse.c;
                    if (result.h()) {
                        SignInCallback callback = coordinator.callback;
                        com.google.android.gms.common.internal.b_2 accountAccessor = resolveResponse.g();
                        Set scopes = coordinator.scopes;
                        ClientSignInCallback signInCallback = (ClientSignInCallback)callback;
                        Objects.requireNonNull(signInCallback);
                        // A missing accessor or missing scopes is logged through Log.wtf and
                        // reported as a failure with status code 4.
                        if (accountAccessor == null || scopes == null) {
                            Log.wtf((String)"GoogleApiManager", (String)"Received null response from onSignInSuccess", (Throwable)new Exception());
                            signInCallback.onSignInFailed(new ConnectionResult(4));
                        } else {
                            signInCallback.accountAccessor = accountAccessor;
                            signInCallback.scopes = scopes;
                            // The remote service is requested right away only when the client is
                            // already connected; otherwise the accessor and scopes are just
                            // stored.
                            if (signInCallback.connected) {
                                signInCallback.client.getRemoteService(accountAccessor, scopes);
                            }
                        }
                    } else {
                        String resultText = String.valueOf(result);
                        Exception exception = new Exception();
                        Log.wtf((String)"SignInCoordinator", (String)("Sign-in succeeded with resolve account failure: ".concat(resultText)), (Throwable)exception);
                        ((ClientSignInCallback)coordinator.callback).onSignInFailed(result);
                    }
                } else {
                    ((ClientSignInCallback)coordinator.callback).onSignInFailed(result);
                }
                // Runs after success and after either failure branch, as long as nothing above has
                // thrown.
                coordinator.signInClient.disconnect();
                return;
            }
            // Plain continuation. A canceled source cancels the result task without calling the
            // continuation. Otherwise the continuation's return value or thrown exception settles
            // the result task directly.
            case 6: {
                if (((Task)this.owner).isCanceled()) {
                    ((TaskContinuation)this.payload).resultTask.setCanceled();
                    return;
                }
                Object v;
                try {
                    v = ((TaskContinuation)this.payload).continuation.then((Task)this.owner);
                }
                catch (TaskExecutionException executionException) {
                    // The TaskExecutionException is unwrapped so the result task fails with the
                    // underlying Exception. A cause that is not an Exception, such as an Error,
                    // leaves the wrapper itself as the failure.
                    if (executionException.getCause() instanceof Exception) {
                        ((TaskContinuation)this.payload).resultTask.setException((Exception)executionException.getCause());
                        return;
                    }
                    ((TaskContinuation)this.payload).resultTask.setException(executionException);
                    return;
                }
                catch (Exception exception) {
                    ((TaskContinuation)this.payload).resultTask.setException(exception);
                    return;
                }
                ((TaskContinuation)this.payload).resultTask.setResult(v);
                return;
            }
            // Task-returning continuation. The continuation runs whatever the source's state, and
            // the result task is settled later by the task it returns.
            case 7: {
                Task v;
                try {
                    v = (Task)((TaskContinuation)this.payload).continuation.then((Task)this.owner);
                }
                catch (TaskExecutionException executionException) {
                    if (executionException.getCause() instanceof Exception) {
                        ((TaskContinuation)this.payload).resultTask.setException((Exception)executionException.getCause());
                        return;
                    }
                    ((TaskContinuation)this.payload).resultTask.setException(executionException);
                    return;
                }
                catch (Exception exception) {
                    ((TaskContinuation)this.payload).resultTask.setException(exception);
                    return;
                }
                // A null returned task would leave nothing to follow, so the result task is failed
                // with a NullPointerException instead.
                if (v == null) {
                    ((TaskContinuation)this.payload).resultTask.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                // The TaskContinuation is registered for success, failure and cancellation, so the
                // result task follows the inner task whichever way it ends.
                Executor executor = TaskExecutors.immediate;
                v.addOnSuccessListener(executor, ((TaskContinuation)this.payload));
                v.addOnFailureListener(executor, ((TaskContinuation)this.payload));
                v.addOnCanceledListener(executor, ((TaskContinuation)this.payload));
                return;
            }
            // Delivers completion while holding the registration's source lock. A null listener is
            // skipped and not called.
            case 8: {
                Object v = ((ListenerRegistration)this.payload).source;
                synchronized (v) {
                    CompletionListener listener = (CompletionListener)((ListenerRegistration)this.payload).listener;
                    if (listener != null) {
                        listener.onComplete(((Task)this.owner));
                    }
                    return;
                }
            }
            case 9: {
                Object v = ((ListenerRegistration)this.payload).source;
                synchronized (v) {
                    FailureListener listener = (FailureListener)((ListenerRegistration)this.payload).listener;
                    if (listener != null) {
                        Exception exception = ((Task)this.owner).getException();
                        // A failed task must hold an exception. If it holds none, this throws with
                        // the message "null reference" instead of calling the listener.
                        Objects.requireNonNull(exception, "null reference");
                        listener.onFailure(exception);
                    }
                    return;
                }
            }
            case 10: {
                Object v = ((ListenerRegistration)this.payload).source;
                synchronized (v) {
                    SuccessListener listener = (SuccessListener)((ListenerRegistration)this.payload).listener;
                    if (listener != null) {
                        // The result is read only when a listener is present.
                        listener.onSuccess(((Task)this.owner).getResult());
                    }
                    return;
                }
            }
            // Success-continuation chain. The registration's source is the SuccessContinuation and
            // its listener is the result task. The continuation receives the source task's result,
            // and the task it returns is followed through the registration's own success, failure
            // and cancel listeners.
            case 11: {
                Task v;
                try {
                    v = ((SuccessContinuation)((ListenerRegistration)this.payload).source).then(((Task)this.owner).getResult());
                }
                catch (TaskExecutionException executionException) {
                    // An unwrapped Exception cause goes through the registration's onFailure,
                    // while other failures set the result task directly. A CancellationException
                    // cancels the result task instead of failing it.
                    if (executionException.getCause() instanceof Exception) {
                        ((ListenerRegistration)this.payload).onFailure((Exception)executionException.getCause());
                        return;
                    }
                    ((CompletableTask)((ListenerRegistration)this.payload).listener).setException(executionException);
                    return;
                }
                catch (CancellationException cancellationException) {
                    ((CompletableTask)((ListenerRegistration)this.payload).listener).setCanceled();
                    return;
                }
                catch (Exception exception) {
                    ((CompletableTask)((ListenerRegistration)this.payload).listener).setException(exception);
                    return;
                }
                // A null return is rejected, as in the task-returning continuation branch, so the
                // result task does not wait on a task that does not exist.
                if (v == null) {
                    ((CompletableTask)((ListenerRegistration)this.payload).listener).setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                Executor executor = TaskExecutors.immediate;
                v.addOnSuccessListener(executor, ((ListenerRegistration)this.payload));
                v.addOnFailureListener(executor, ((ListenerRegistration)this.payload));
                v.addOnCanceledListener(executor, ((ListenerRegistration)this.payload));
                return;
            }
            // Runs the Callable and stores its value in the task. An Exception becomes the task's
            // failure as is, while any other Throwable, such as an Error, is first wrapped in a
            // RuntimeException.
            default: {
                try {
                    CompletableTask task = (CompletableTask)this.owner;
                    Callable callable = (Callable)this.payload;
                    task.setResult(callable.call());
                    return;
                }
                catch (Exception exception) {
                    ((CompletableTask)this.owner).setException(exception);
                    return;
                }
                catch (Throwable throwable) {
                    ((CompletableTask)this.owner).setException(new RuntimeException(throwable));
                }
                return;
            }
        }
    }

    /**
     * Kind 0: called when a service connection delivers its binder, which may be null.
     */
    public TaskRunnable(Connection connection, IBinder iBinder) {
        this.kind = 0;
        this.owner = connection;
        this.payload = iBinder;
    }

    /**
     * Kind 1: the timeout check for this request on this connection.
     */
    public TaskRunnable(Connection connection, Request request) {
        this.kind = 1;
        this.owner = connection;
        this.payload = request;
    }

    /**
     * Kind 2: calls the notifier with the holder's current listener.
     */
    public TaskRunnable(com.google.android.gms.common.api.internal.ListenerHolder listenerHolder, com.google.android.gms.common.api.internal.ListenerHolder.Notifier notifier) {
        this.kind = 2;
        this.owner = listenerHolder;
        this.payload = notifier;
    }

    /**
     * Unlike the connection constructors, this one stores the coordinator in payload and the
     * response in owner.
     */
    public TaskRunnable(SignInCoordinator coordinator, zak response) {
        this.kind = 4;
        this.payload = coordinator;
        this.owner = response;
    }

    /**
     * Kind 6: plain continuation of the given source task.
     */
    public TaskRunnable(TaskContinuation taskContinuation, Task task) {
        this.kind = 6;
        this.payload = taskContinuation;
        this.owner = task;
    }

    /**
     * Kind 7. The marker only selects this overload and is not stored.
     */
    public TaskRunnable(TaskContinuation taskContinuation, Task task, t0_2 marker) {
        this.kind = 7;
        this.payload = taskContinuation;
        this.owner = task;
    }

    /**
     * Kind 8: delivers completion of the given task to the registration's listener.
     */
    public TaskRunnable(ListenerRegistration registration, Task task) {
        this.kind = 8;
        this.payload = registration;
        this.owner = task;
    }

    /**
     * Kind 9, for failure delivery. The marker only selects this overload and is not stored.
     */
    public TaskRunnable(ListenerRegistration registration, Task task, t0_2 marker) {
        this.kind = 9;
        this.payload = registration;
        this.owner = task;
    }

    /**
     * Kind 10, for success delivery. The marker only selects this overload and is not stored.
     */
    public TaskRunnable(ListenerRegistration registration, Task task, u0_2 marker) {
        this.kind = 10;
        this.payload = registration;
        this.owner = task;
    }

    /**
     * Kind 11, for success-continuation chaining. The marker only selects this overload and is not
     * stored.
     */
    public TaskRunnable(ListenerRegistration registration, Task task, v0_2 marker) {
        this.kind = 11;
        this.payload = registration;
        this.owner = task;
    }

    /**
     * Kind 12: runs the Callable into the given task through the default branch.
     */
    public TaskRunnable(CompletableTask task, Callable callable) {
        this.kind = 12;
        this.owner = task;
        this.payload = callable;
    }
}
