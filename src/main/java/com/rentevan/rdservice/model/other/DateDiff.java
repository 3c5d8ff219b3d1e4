/*
 * Holds a time span as days, hours, minutes and seconds, each starting at zero.
 */
package com.rentevan.rdservice.model.other;

public class DateDiff {
    public long days = 0;
    public long elapsedHours = 0;
    public long elapsedMinutes = 0;
    public long elapsedSeconds = 0;
}
