package com.rentevan.rdservice.model.sysconfig.res;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Error part of a server reply: err "0" means success; msg and link, when both set, are shown
 * with a link.
 */
@Root(name = "ErrInfo", strict = false)
public class ErrInfo {
    @Attribute(name = "err", required = false)
    public String err;

    @Attribute(name = "info", required = false)
    public String info;

    @Attribute(name = "msg", required = false)
    public String msg;

    @Attribute(name = "link", required = false)
    public String link;
}
