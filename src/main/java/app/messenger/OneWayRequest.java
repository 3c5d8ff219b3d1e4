/*
 * A request whose behaviour depends on variant. Variant 0 is one-way and completes when the reply
 * carries a true flag. Any other value completes with the reply's data Bundle.
 */
package app.messenger;

import android.os.Bundle;

public final class OneWayRequest extends Request<Void> {
    public final int variant;

    public OneWayRequest(int requestId, Bundle bundle, int variant) {
        // The message type is 1 for variant 1 and 2 for any other variant. For example, variant 0
        // sends type 2.
        super(requestId, variant != 1 ? 2 : 1, bundle);
        this.variant = variant;
    }

    @Override
    public final void handleResponse(Bundle response) {
        switch (this.variant) {
            case 0: {
                if (response.getBoolean("", false)) {
                    this.complete(null);
                    return;
                }
                this.fail(new RequestException("Invalid response to one way request", null));
                return;
            }
            default: {
                Bundle data = response.getBundle("data");
                // When the reply has no data entry, the request completes with Bundle.EMPTY
                // instead of null.
                if (data == null) {
                    data = Bundle.EMPTY;
                }
                // this variant carries a Bundle result in the shared request type
                ((Request) this).complete(data);
                return;
            }
        }
    }

    @Override
    public final boolean isOneWay() {
        switch (this.variant) {
            case 0: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
