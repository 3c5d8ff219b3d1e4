package com.rentevan.rdservice.model.capture;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One name/value pair, used under CustOpts and under DeviceInfo's additional_info. The root name
 * gives the entry name of the inline lists that hold it.
 */
@Root(name = "Param", strict = false)
public class Param {
    @Attribute(name = "name", required = false)
    public String name;

    @Attribute(name = "value", required = false)
    public String value;

    public Param() {
    }
}
