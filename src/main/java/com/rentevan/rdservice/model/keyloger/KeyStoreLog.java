/*
 * Binds a KeyStoreLog element that records one key store access as flat, optional string
 * attributes. These cover network addresses, system and OS details, device identity, timing and
 * the access outcome.
 */
package com.rentevan.rdservice.model.keyloger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "KeyStoreLog", strict = false)
public class KeyStoreLog {
    /**
     * The name values, with their capitalised spelling, decide the XML attribute names. Renaming a
     * field alone leaves the XML unchanged, but changing a name value breaks matching with
     * existing documents.
     */
    @Attribute(name = "PublicIP", required = false)
    public String PublicIP;
    @Attribute(name = "LocalIP", required = false)
    public String LocalIP;
    @Attribute(name = "OSType", required = false)
    public String OSType;
    @Attribute(name = "OtherOSInfo", required = false)
    public String OtherOSInfo;
    @Attribute(name = "SysID", required = false)
    public String SysID;
    @Attribute(name = "KeySerial", required = false)
    public String KeySerial;
    @Attribute(name = "DeviceLevel", required = false)
    public String DeviceLevel;
    @Attribute(name = "DeviceSerial", required = false)
    public String DeviceSerial;
    @Attribute(name = "AccessError", required = false)
    public String AccessError;
    @Attribute(name = "DeviceModel", required = false)
    public String DeviceModel;
    /**
     * Times are stored as text, and no format is imposed here.
     */
    @Attribute(name = "SysTime", required = false)
    public String SysTime;
    @Attribute(name = "AccessTime", required = false)
    public String AccessTime;
    @Attribute(name = "AccessType", required = false)
    public String AccessType;
    @Attribute(name = "DeviceMake", required = false)
    public String DeviceMake;
    @Attribute(name = "AccessStatus", required = false)
    public String AccessStatus;

    public KeyStoreLog() {
    }
}
