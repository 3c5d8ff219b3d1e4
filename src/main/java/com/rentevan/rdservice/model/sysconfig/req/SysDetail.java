/*
 * Binds a SysDetail element, nested in ReqDvcData, that carries system details as optional string
 * attributes. strict=false skips undeclared attributes on read, and any field left null is not
 * written.
 */
package com.rentevan.rdservice.model.sysconfig.req;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SysDetail", strict = false)
public class SysDetail {
    @Attribute(name = "ts", required = false)
    public String ts;
    @Attribute(name = "osd", required = false)
    public String osd;
    @Attribute(name = "osb", required = false)
    public String osb;
    @Attribute(name = "osu", required = false)
    public String osu;
    @Attribute(name = "snb", required = false)
    public String snb;
    @Attribute(name = "cid", required = false)
    public String cid;
    @Attribute(name = "os", required = false)
    public String os;
    @Attribute(name = "rdsVer", required = false)
    public String rdsVer;
    @Attribute(name = "id", required = false)
    public String id;
    @Attribute(name = "mac", required = false)
    public String mac;
    @Attribute(name = "other", required = false)
    public String other;
    @Attribute(name = "pip", required = false)
    public String pip;
    @Attribute(name = "lip", required = false)
    public String lip;
    @Attribute(name = "fcmToken", required = false)
    public String fcmToken;
    @Attribute(name = "fcmUpd", required = false)
    public String fcmUpd;
    /**
     * CApp keeps its capital C in the XML name, and attribute names are matched case-sensitively.
     */
    @Attribute(name = "CApp", required = false)
    public String CApp;
    @Attribute(name = "osId", required = false)
    public String osId;
    @Attribute(name = "osv", required = false)
    public String osv;

    /**
     * The spelling rdsID differs in case from SysConfig's rdsId, and each class matches only its
     * own spelling.
     */
    @Attribute(name = "rdsID", required = false)
    public String rdsID;

    /**
     * Coordinates are text, so callers parse and format lat and lng themselves; no range is
     * checked here.
     */
    @Attribute(name = "lat", required = false)
    public String lat;

    @Attribute(name = "lng", required = false)
    public String lng;

    public SysDetail() {
        super();
    }

}
