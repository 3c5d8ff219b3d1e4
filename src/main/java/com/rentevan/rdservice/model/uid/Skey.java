package com.rentevan.rdservice.model.uid;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The encrypted session key of PidData, with the certificate identifier as ci.
 */
@Root(name = "Skey", strict = false)
public class Skey {
    @Attribute(name = "ci", required = false)
    public String ci;

    @Text(required = false)
    public String value;
}
