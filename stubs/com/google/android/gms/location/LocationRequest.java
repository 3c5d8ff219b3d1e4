// Stand-in for Play services' LocationRequest: its fields, the deprecated no-argument constructor
// and the deprecated setters app/location and the screens use.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.internal.location.ClientIdentity;

public class LocationRequest implements Parcelable {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    public int priority;
    public long intervalMillis;
    public long minUpdateIntervalMillis;
    public long maxUpdateDelayMillis;
    public long durationMillis;
    public int maxUpdates;
    public float minUpdateDistanceMeters;
    public boolean waitForAccurateLocation;
    public long maxUpdateAgeMillis;
    public int granularity;
    public int throttleBehavior;
    public String moduleId;
    public boolean bypass;
    public WorkSource workSource;
    public ClientIdentity impersonation;

    public LocationRequest() {
        this(PRIORITY_BALANCED_POWER_ACCURACY, 3600000, 600000, 0, Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0f, true, 3600000, 0, 0, null, false, new WorkSource(), null);
    }

    /** The fifth value (the old expiration time) is not kept. */
    public LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis, long maxUpdateDelayMillis,
                           long expirationTime, long durationMillis, int maxUpdates, float minUpdateDistanceMeters,
                           boolean waitForAccurateLocation, long maxUpdateAgeMillis, int granularity, int throttleBehavior,
                           String moduleId, boolean bypass, WorkSource workSource, ClientIdentity impersonation) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.maxUpdateDelayMillis = maxUpdateDelayMillis;
        this.durationMillis = durationMillis;
        this.maxUpdates = maxUpdates;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
        this.waitForAccurateLocation = waitForAccurateLocation;
        this.maxUpdateAgeMillis = maxUpdateAgeMillis;
        this.granularity = granularity;
        this.throttleBehavior = throttleBehavior;
        this.moduleId = moduleId;
        this.bypass = bypass;
        this.workSource = workSource;
        this.impersonation = impersonation;
    }

    /** Interval in milliseconds. */
    public LocationRequest setInterval(long interval) {
        intervalMillis = interval;
        return this;
    }

    /** Fastest interval in milliseconds. */
    public LocationRequest setFastestInterval(long fastestInterval) {
        minUpdateIntervalMillis = fastestInterval;
        return this;
    }

    /** Priority: one of the PRIORITY_ values. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** impersonation is not written: the client only reads it. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priority);
        dest.writeLong(intervalMillis);
        dest.writeLong(minUpdateIntervalMillis);
        dest.writeLong(maxUpdateDelayMillis);
        dest.writeLong(durationMillis);
        dest.writeInt(maxUpdates);
        dest.writeFloat(minUpdateDistanceMeters);
        dest.writeBoolean(waitForAccurateLocation);
        dest.writeLong(maxUpdateAgeMillis);
        dest.writeInt(granularity);
        dest.writeInt(throttleBehavior);
        dest.writeString(moduleId);
        dest.writeBoolean(bypass);
        dest.writeTypedObject(workSource, flags);
    }
}
