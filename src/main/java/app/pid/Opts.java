package app.pid;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The Opts element of PidOptions; all attributes are optional strings that the capture checks.
 */
@Root(name = "Opts", strict = false)
public class Opts {
    @Attribute(required = false)
    public String fCount;

    @Attribute(required = false)
    public String fType;

    @Attribute(required = false)
    public String iCount;

    @Attribute(required = false)
    public String iType;

    @Attribute(required = false)
    public String pCount;

    @Attribute(required = false)
    public String pType;

    @Attribute(required = false)
    public String format;

    @Attribute(required = false)
    public String pidVer;

    @Attribute(required = false)
    public String timeout;

    @Attribute(required = false)
    public String otp;

    @Attribute(required = false)
    public String wadh;

    @Attribute(required = false)
    public String posh;

    @Attribute(required = false)
    public String env;
}
