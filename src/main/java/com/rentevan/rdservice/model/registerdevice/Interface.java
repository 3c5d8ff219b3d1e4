/*
 * Binds an Interface element. Its id and path attributes are required, so reading throws if either
 * is missing.
 */
package com.rentevan.rdservice.model.registerdevice;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Interface", strict = false)
public class Interface {

    @Attribute(name = "id")
    public String id;
    @Attribute(name = "path")
    public String path;
}
