/*
 * Plain pair holding a public and a local IP address as strings.
 */
package com.rentevan.rdservice.model.other;

public class IpAddress {
    public String publicIp;
    public String localIp;
}
