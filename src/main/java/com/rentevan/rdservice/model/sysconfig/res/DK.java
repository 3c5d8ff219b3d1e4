package com.rentevan.rdservice.model.sysconfig.res;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The device key block of a registration reply: statuses, device code, event-log configuration
 * and the key pair with its password. Every attribute is optional.
 */
@Root(name = "DK", strict = false)
public class DK {
    @Attribute(name = "status", required = false)
    public String status;

    @Attribute(name = "aStatus", required = false)
    public String aStatus;

    @Attribute(name = "dc", required = false)
    public String dc;

    @Attribute(name = "eLConf", required = false)
    public String eLConf;

    @Attribute(name = "pri", required = false)
    public String pri;

    @Attribute(name = "pub", required = false)
    public String pub;

    @Attribute(name = "password", required = false)
    public String password;
}
