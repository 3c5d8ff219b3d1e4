/*
 * Binds a DvcDetail element, nested in ReqDvcData, whose device details are all optional string
 * attributes; reads ignore attributes not declared here.
 */
package com.rentevan.rdservice.model.sysconfig.req;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "DvcDetail", strict = false)
public class DvcDetail {

    @Attribute(name = "dkp", required = false)
    public String dkp;
    @Attribute(name = "hasKey", required = false)
    public String hasKey;
    @Attribute(name = "dvcCert", required = false)
    public String dvcCert;
    @Attribute(name = "make", required = false)
    public String make;
    @Attribute(name = "level", required = false)
    public String level;
    @Attribute(name = "model", required = false)
    public String model;
    @Attribute(name = "sr", required = false)
    public String sr;
    @Attribute(name = "apd", required = false)
    public String apd;

    /**
     * The XML spells these pcbno, fwver and aiMh, so the name values must match the documents and
     * the field names do not matter.
     */
    @Attribute(name = "pcbno", required = false)
    public String pcbno;

    @Attribute(name = "fwver", required = false)
    public String fwver;

    @Attribute(name = "aiMh", required = false)
    public String aiMh;

    public DvcDetail() {
        super();
    }
}
