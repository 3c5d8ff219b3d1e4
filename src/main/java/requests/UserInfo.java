package requests;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * The user details form: handset id, time stamp, user name, contact number, e-mail and
 * application. It travels as an intent extra and is sent as XML.
 */
@Root(name = "UserInfo", strict = false)
public class UserInfo implements Serializable {
    @Attribute(name = "Id", required = false)
    public String Id;

    @Attribute(name = "Ts", required = false)
    public String Ts;

    @Attribute(name = "UN", required = false)
    public String UN;

    @Attribute(name = "CN", required = false)
    public String CN;

    @Attribute(name = "EM", required = false)
    public String EM;

    @Attribute(name = "AP", required = false)
    public String AP;
}
