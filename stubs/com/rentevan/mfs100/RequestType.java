// Stand-in for the fingerprint device SDK's request kind (com.rentevan.mfs100.RequestType). The
// SDK's own numbers are not known; these are distinct values for ServiceCall's request-type slot.
package com.rentevan.mfs100;

public enum RequestType {
    REQ_TYPE_NONE(0), REQ_TYPE_DEV_REGISTER(1), REQ_TYPE_SYS_CONFIG(2), REQ_TYPE_EVENT_LOG(3);

    private final int value;

    RequestType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
