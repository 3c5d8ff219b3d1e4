/*
 * Binds the ResDvcData response element, which groups optional SysConfig, SysStatus, UC, DK and
 * ErrInfo children. Any of them may be absent and then stays null, so callers must check each
 * before use.
 */
package com.rentevan.rdservice.model.sysconfig.res;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ResDvcData", strict = false)
public class ResDvcData {
    @Element(name = "SysConfig", required = false)
    public SysConfig sysConfig;

    @Element(name = "SysStatus", required = false)
    public SysStatus sysStatus;
    @Element(name = "UC", required = false)
    public UC uc;
    @Element(name = "DK", required = false)
    public DK dk;
    @Element(name = "ErrInfo", required = false)
    public ErrInfo errInfo;

    public ResDvcData() {
        super();
    }
}
