/*
 * Plain holder, not mapped to XML, for device state as strings: statuses, last init time, key and
 * HMAC data, certificate and log settings.
 */
package com.rentevan.rdservice.model.other;

public class DeviceConfig {
    public String deviceStatus;
    public String aadhaarStatus;
    public String lastInitTime;
    public String keyBytes;
    public String hmacBytes;
    public String certificate;
    public String elogConfig;
    public String mantraKey;
}
