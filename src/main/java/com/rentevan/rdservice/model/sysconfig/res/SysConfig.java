/*
 * Binds a SysConfig element that carries configuration values as optional string attributes.
 * Absent fields stay null, and strict=false ignores attributes not declared here.
 */
package com.rentevan.rdservice.model.sysconfig.res;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SysConfig", strict = false)
public class SysConfig {
    /**
     * The names mix capitalised forms (KeyValidity, ServerTime) with camelCase, and each name
     * value must match the XML exactly.
     */
    @Attribute(name = "KeyValidity", required = false)
    public String KeyValidity;
    @Attribute(name = "isLog", required = false)
    public String isLog;
    @Attribute(name = "clientAppVer", required = false)
    public String clientAppVer;
    @Attribute(name = "rdAppForceUpd", required = false)
    public String rdAppForceUpd;
    @Attribute(name = "keyResign", required = false)
    public String keyResign;
    @Attribute(name = "keyStorePassChange", required = false)
    public String keyStorePassChange;
    /**
     * Time values such as ts, ServerTime and reinitTime are kept as raw text and are not parsed
     * here.
     */
    @Attribute(name = "ts", required = false)
    public String ts;
    @Attribute(name = "rdsId", required = false)
    public String rdsId;
    @Attribute(name = "cRdsVer", required = false)
    public String cRdsVer;
    @Attribute(name = "rdAppVer", required = false)
    public String rdAppVer;
    @Attribute(name = "keyGenFrom", required = false)
    public String keyGenFrom;
    @Attribute(name = "ServerTime", required = false)
    public String ServerTime;
    @Attribute(name = "rdsVer", required = false)
    public String rdsVer;
    /**
     * With no name given, Simple XML uses the field name, so the attribute is read and written as
     * entryTime.
     */
    @Attribute(required = false)
    public String entryTime;
    @Attribute(name = "id", required = false)
    public String id;
    @Attribute(name = "reinitTime", required = false)
    public String reinitTime;
    @Attribute(name = "clientAppForceUpd", required = false)
    public String clientAppForceUpd;
    /**
     * Held only as a string; this class does no digest checking.
     */
    @Attribute(name = "rdsMD5", required = false)
    public String rdsMD5;
    @Attribute(name = "dpId", required = false)
    public String dpId;
    @Attribute(name = "mi", required = false)
    public String mi;
    @Attribute(name = "pc", required = false)
    public String pc;
}
