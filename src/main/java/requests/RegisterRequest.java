package requests;

import com.rentevan.rdservice.model.sysconfig.req.ReqDvcData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The device registration / system-config request: an API version and the device and system
 * details.
 */
@Root(name = "RegReq", strict = false)
public class RegisterRequest {
    @Attribute(name = "aver", required = false)
    public String aver;

    @Element(name = "ReqDvcData", required = false)
    public ReqDvcData reqDvcData;
}
