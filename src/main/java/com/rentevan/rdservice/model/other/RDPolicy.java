/*
 * Plain string holder, not mapped to XML, whose fields share names with SysConfig attributes such
 * as isLog, keyResign and entryTime.
 */
package com.rentevan.rdservice.model.other;

public class RDPolicy {

    public String isLog;
    public String entryTime;
    public String keyValidity;
    public String keyResign;
    public String keyStorePassChange;
    public String keyGenFrom;
    public String reInitTime;
}
