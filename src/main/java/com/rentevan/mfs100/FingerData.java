/*
 * Pairs a fingerprint's BMP image bytes with its integer quality score.
 */
package com.rentevan.mfs100;

public class FingerData{
    public byte[] bmpImage;
    public int quality;
}
