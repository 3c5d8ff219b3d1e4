package com.rentevan.rdservice.model.other;

/**
 * Plain holder with no XML mapping; every field starts null until assigned.
 */
public class DeviceConfig {
    public String deviceStatus;
    public String aadhaarStatus;
    public String entryTime;
    public String ck;
    public String abf;
    public String mc;
}
