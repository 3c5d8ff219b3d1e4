/*
 * Binds the ReqDvcData request element: an optional dyk attribute plus optional SysDetail and
 * DvcDetail children, each bound by its own class.
 */
package com.rentevan.rdservice.model.sysconfig.req;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ReqDvcData", strict = false)
public class ReqDvcData {
    @Attribute(name = "dyk", required = false)
    public String dyk;

    @Element(name = "SysDetail", required = false)
    public SysDetail sysDetail;

    @Element(name = "DvcDetail", required = false)
    public DvcDetail dvcDetail;

    public ReqDvcData() {
        super();
    }
}
