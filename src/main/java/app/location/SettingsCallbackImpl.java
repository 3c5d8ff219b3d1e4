/*
 * Settings callback binder whose ResultHolder receives the LocationSettingsResult decoded by
 * SettingsCallbackStub.
 */
package app.location;

import callbacks.ResultHolder;

public final class SettingsCallbackImpl extends SettingsCallbackStub {
    public final ResultHolder callback;

    public SettingsCallbackImpl(ResultHolder callback) {
        super();
        this.callback = callback;
    }
}
