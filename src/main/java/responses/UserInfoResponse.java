package responses;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The reply to a UserInfo upload: err "0" means success, info is the server's text.
 */
@Root(name = "UserInfoRes", strict = false)
public class UserInfoResponse {
    @Attribute(name = "err", required = false)
    public String err;

    @Attribute(name = "info", required = false)
    public String info;
}
