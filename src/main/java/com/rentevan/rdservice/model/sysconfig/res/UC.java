package com.rentevan.rdservice.model.sysconfig.res;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The UID public keys for each environment (stage, production, pre-production); any may be null.
 */
@Root(name = "UC", strict = false)
public class UC {
    @Attribute(name = "sPub", required = false)
    public String sPub;

    @Attribute(name = "pPub", required = false)
    public String pPub;

    @Attribute(name = "ppPub", required = false)
    public String ppPub;
}
