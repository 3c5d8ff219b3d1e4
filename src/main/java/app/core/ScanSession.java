package app.core;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the device's per-finger callback until the user moves on: the caller sets active under
 * the lock and calls resume(), which waits until cancel() clears it.
 */
public class ScanSession {
    public boolean active;
    public final Lock lock = new ReentrantLock();
    private final Condition released = lock.newCondition();

    public void resume() throws InterruptedException {
        lock.lock();
        try {
            while (active) {
                released.await();
            }
        } finally {
            lock.unlock();
        }
    }

    public void cancel() {
        lock.lock();
        try {
            active = false;
            released.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
