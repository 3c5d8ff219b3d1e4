/*
 * Binds an RDService element with required status and info attributes and zero or more Interface
 * children listed inline.
 */
package com.rentevan.rdservice.model.registerdevice;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "RDService", strict = false)
public class RDService {

    @Attribute(name = "status")
    public String status;
    @Attribute(name = "info")
    public String info;
    /**
     * The field takes the type's name. If no children are present it stays null rather than
     * becoming an empty list.
     */
    @ElementList(inline = true, name = "Interface", required = false)
    public List<Interface> Interface;
}
