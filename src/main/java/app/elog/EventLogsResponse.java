/*
 * Maps the ELogsRes reply: response id and version attributes, an optional error element and an
 * optional ELogs list, any of which may be absent.
 */
package app.elog;

import com.rentevan.rdservice.model.sysconfig.res.ErrInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ELogsRes", strict = false)
public class EventLogsResponse {

    @Attribute(name = "resId", required = false)
    public String resId;

    @Attribute(name = "ver", required = false)
    public String ver;

    @Element(name = "ErrInfo", required = false)
    public ErrInfo errInfo;

    @Element(name = "ELogs", required = false)
    public EventLogs eLogs;

}
