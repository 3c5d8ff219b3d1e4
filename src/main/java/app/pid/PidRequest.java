package app.pid;

import com.rentevan.rdservice.model.capture.CustOpts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import app.demo.DemoData;

/**
 * The PidOptions request of a CAPTURE call. It is read with strict=false, so unknown elements and
 * attributes are ignored and every part may be null.
 */
@Root(name = "PidOptions", strict = false)
public class PidRequest {
    @Attribute(name = "ver", required = false)
    public String ver;

    @Element(name = "Opts", required = false)
    public Opts Opts;

    @Element(name = "Demo", required = false)
    public DemoData demo;

    @Element(name = "CustOpts", required = false)
    public CustOpts CustOpts;
}
