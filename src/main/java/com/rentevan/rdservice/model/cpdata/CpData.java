/*
 * Binds a CpData element whose values are all optional string attributes; strict=false lets reads
 * skip attributes not declared here.
 */
package com.rentevan.rdservice.model.cpdata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "CpData", strict = false)
public class CpData {
    /**
     * Every attribute is kept as text, so callers must parse any numeric meaning themselves.
     */
    @Attribute(name = "cons", required = false)
    public String cons;
    @Attribute(name = "actn", required = false)
    public String actn;
    @Attribute(name = "cts", required = false)
    public String cts;
    @Attribute(name = "qty", required = false)
    public String qty;
    @Attribute(name = "nfiq", required = false)
    public String nfiq;
    @Attribute(name = "status", required = false)
    public String status;
    @Attribute(name = "err", required = false)
    public String err;
    @Attribute(name = "errInfo", required = false)
    public String errInfo;
    @Attribute(name = "make", required = false)
    public String make;
    @Attribute(name = "model", required = false)
    public String model;
    @Attribute(name = "sr", required = false)
    public String sr;
    @Attribute(name = "mnp", required = false)
    public String mnp;

    /**
     * It has no annotation, so Simple XML neither reads nor writes it; the value lives only in
     * memory.
     */
    public int id;

    public CpData() {
    }
}
