/*
 * Binds a RegReqData element made of a required ver attribute and the element's text, held as
 * value.
 */
package com.rentevan.rdservice.model.sysconfig.req;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "RegReqData", strict = false)
public class RegReqData {
    /**
     * It starts empty, but a read whose XML has no ver still throws.
     */
    @Attribute(name = "ver", required = true)
    public String ver = "";

    @Text(required = true)
    public String value;

    public RegReqData() {
        super();
    }
}
