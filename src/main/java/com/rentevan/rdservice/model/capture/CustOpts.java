/*
 * Binds a CustOpts XML element that holds Param entries, using Simple XML.
 */
package com.rentevan.rdservice.model.capture;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CustOpts", strict = false)
public class CustOpts {

    /**
     * Inline means each Param sits directly under CustOpts with no wrapper; if none are present,
     * this stays null.
     */
    @ElementList(inline = true, name = "Param", required = false)
    public List<Param> params;

    public CustOpts() {
    }
}
