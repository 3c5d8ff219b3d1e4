package com.rentevan.rdservice.model.other;

/**
 * Numeric fields default to 0 and string fields to null until set.
 */
public class ScannerInfo {
    public long deviceVar;
    public String make;
    public String model;
    public String serialNo;
    public String level;
    public String dc;
    public int fd;
    public String initTime;
    public int width;
    public int height;
    public int uniqueID;
}
