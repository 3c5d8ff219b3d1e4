/*
 * Binds a PidData element that groups optional Resp, DeviceInfo, Skey, Hmac and Data children. Any
 * child may be absent, and strict=false makes reads ignore children not declared here.
 */
package com.rentevan.rdservice.model.capture;

import com.rentevan.rdservice.model.registerdevice.DeviceInfo;
import com.rentevan.rdservice.model.uid.Data;
import com.rentevan.rdservice.model.uid.Skey;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PidData", strict = false)
public class PidData {

    @Element(name = "Resp", required = false)
    public Resp resp;

    @Element(name = "DeviceInfo", required = false)
    public DeviceInfo deviceInfo;

    @Element(name = "Skey", required = false)
    public Skey skey;

    /**
     * Kept as the element's plain text rather than as a nested type.
     */
    @Element(name = "Hmac", required = false)
    public String hmac;

    @Element(name = "Data", required = false)
    public Data data;

    public PidData() {
    }
}
