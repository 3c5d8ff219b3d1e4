// Stand-in for Firebase's instance-id token provider (iid.TokenProvider), the hook through which
// FirebaseMessaging takes its token from a legacy instance-id service. None is present here.
package iid;

import tasks.Task;

public interface TokenProvider {
    Task<String> getTokenTask();
}
