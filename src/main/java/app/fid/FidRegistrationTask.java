/*
 * Brings the persisted installation entry up to date. Mode 0 delegates this to the owner; any
 * other mode does the work inline. The inline path reads the entry under a shared monitor and the
 * generatefid.lock helper, then registers it or refreshes its token. It writes the result back
 * under the same locks, tells FID listeners about a changed FID, and reports the reached state or
 * an exception to the owner.
 */
package app.fid;

import androidx.appcompat.widget.i_2;

import app.core.AppInstance;
import app.listener.FidChangeListener;
import app.persisted.InstallationEntry;
import app.persisted.InstallationStore;
import app.persisted.StoredInstallationEntry;

import java.io.IOException;
import java.util.Iterator;

public final class FidRegistrationTask implements Runnable {

    public final int mode;
    public final InstallationsManager owner;
    public final boolean force;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.doRegistrationOrRefresh(force);
                break;

            default:
                InstallationsManager manager = owner;
                boolean forceRefresh = force;
                Object lock = InstallationsManager.generateFidLock;
                InstallationEntry entry;
                // The locks cover only the read, so registerFid or fetchAuthToken runs without
                // holding them.
                synchronized (lock) {
                    AppInstance app = manager.app;
                    app.checkNotDeleted();
                    // Cross-process lock around reading the persisted entry
                    i_2 fileLock = i_2.a(app.context, "generatefid.lock");

                    try {
                        entry = manager.installationStore.readEntry();
                    } finally {
                        if (fileLock != null) {
                            fileLock.j();
                        }
                    }
                }

                Exception failure;
                InstallationEntry updated;
                try {
                    // An errored or unregistered entry needs a full registration. Otherwise only
                    // the token is refreshed, and only when forced or expired.
                    if (entry.isErrored() || ((StoredInstallationEntry) entry).registrationStatus == InstallationStore.RegistrationStatus.UNREGISTERED) {
                        updated = manager.registerFid(entry);
                    } else {
                        if (forceRefresh || manager.utils.isAuthTokenExpired(entry)) {
                            updated = manager.fetchAuthToken(entry);
                        } else {
                            // Nothing changes: nothing is written and no listener or callback
                            // fires.
                            return;
                        }
                    }
                } catch (InstallationsException e) {
                    failure = e;
                    // A failure is reported and nothing is written back.
                    manager.triggerOnException(failure);
                    return;
                }

                // The same locks are taken again, so the write cannot overlap another task's
                // guarded read or write.
                synchronized (lock) {
                    AppInstance app = manager.app;
                    app.checkNotDeleted();
                    i_2 fileLock = i_2.a(app.context, "generatefid.lock");

                    try {
                        manager.installationStore.writeEntry(updated);
                    } finally {
                        if (fileLock != null) {
                            fileLock.j();
                        }
                    }
                }

                Iterator listeners;
                synchronized (manager) {
                    // Listeners are called only when the FID read before differs from the one just
                    // written.
                    if (manager.fidListeners.size() != 0 && !((StoredInstallationEntry) entry).fid.equals(((StoredInstallationEntry) updated).fid)) {
                        listeners = manager.fidListeners.iterator();

                        while (true) {
                            if (!listeners.hasNext()) {
                                break;
                            }

                            FidChangeListener listener = (FidChangeListener) listeners.next();
                            listener.onFidChanged(((StoredInstallationEntry) updated).fid);
                        }
                    }
                }

                if (updated.isRegistered()) {
                    String fid = ((StoredInstallationEntry) updated).fid;
                    synchronized (manager) {
                        manager.cachedFid = fid;
                    }
                }

                // An errored entry becomes InstallationsException(1), and a not-generated one
                // becomes an IOException asking for a retry. Any other state is reported as
                // reached.
                if (updated.isErrored()) {
                    failure = new InstallationsException(1);
                } else {
                    if (!updated.isNotGenerated()) {
                        manager.triggerOnStateReached(updated);
                        return;
                    }

                    failure = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                }

                manager.triggerOnException(failure);
        }

    }

    /**
     * force only matters on the inline path, where it refreshes an unexpired token.
     */
    public FidRegistrationTask(InstallationsManager owner, boolean force, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.force = force;
    }
}
