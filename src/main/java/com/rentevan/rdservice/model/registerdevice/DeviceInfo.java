package com.rentevan.rdservice.model.registerdevice;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import app.rd.AdditionalInfo;

/**
 * The DeviceInfo element sent in DEVICE_INFO and inside PidData.
 */
@Root(name = "DeviceInfo", strict = false)
public class DeviceInfo {
    @Attribute(name = "dpId", required = false)
    public String dpId;

    @Attribute(name = "rdsId", required = false)
    public String rdsId;

    @Attribute(name = "rdsVer", required = false)
    public String rdsVer;

    @Attribute(name = "dc", required = false)
    public String dc;

    @Attribute(name = "mi", required = false)
    public String mi;

    @Attribute(name = "mc", required = false)
    public String mc;

    @Element(name = "additional_info", required = false)
    public AdditionalInfo add_info;
}
