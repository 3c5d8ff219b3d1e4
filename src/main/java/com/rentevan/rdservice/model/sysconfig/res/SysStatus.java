/*
 * Binds a SysStatus element with two optional string attributes, tStatus and sStatus, each null
 * when absent.
 */
package com.rentevan.rdservice.model.sysconfig.res;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SysStatus", strict = false)
public class SysStatus {
    @Attribute(name = "tStatus", required = false)
    public String tStatus;
    @Attribute(name = "sStatus", required = false)
    public String sStatus;

}
