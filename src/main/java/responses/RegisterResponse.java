package responses;

import com.rentevan.rdservice.model.sysconfig.res.ResDvcData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The reply to RegisterRequest: it echoes the API version and the request time stamp.
 */
@Root(name = "RegRes", strict = false)
public class RegisterResponse {
    @Attribute(name = "aver", required = false)
    public String aver;

    @Attribute(name = "ts", required = false)
    public String ts;

    @Element(name = "ResDvcData", required = false)
    public ResDvcData resDvcData;
}
