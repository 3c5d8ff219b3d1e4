package push;

import java.io.Serializable;

/**
 * A data push from the management server, read with Gson from the JSON of the message's data map,
 * so each field is named after its data key. The last four carry the values DeviceInfoManager reads
 * from MMCStoreValue under the same keys: isDeactive and isBlock are JSON lists of scanner serials,
 * DeviceImei and DeviceImeiblocked a deactivated or blocked handset id.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    // Text shown to the user
    public String message;
    public String isDeactive;
    public String isBlock;
    public String DeviceImei;
    public String DeviceImeiblocked;
}
