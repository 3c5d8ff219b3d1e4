/*
 * Plain holder for one scanner: numeric handle, fd and id, identity and firmware strings, init
 * time, and integer width and height.
 */
package com.rentevan.rdservice.model.other;

public class ScannerInfo {
    public long handle;
    public String make;
    public String model;
    public String serialNo;
    public String level;
    public String dc;
    public int fd;
    public String initTime;
    public int width;
    public int height;
    public int id;
    public String secondaryId;
    public String extra;
    public String pcbNo;
    public String firmwareVersion;
}
