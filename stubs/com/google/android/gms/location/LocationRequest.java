// Stand-in for Play services' LocationRequest under the field and method names app/location and
// the screens use: a = priority, b = interval, c = fastest interval, g = minimum distance.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.internal.location.ClientIdentity;

public class LocationRequest implements Parcelable {
    public int a;
    public long b;
    public long c;
    public long d;
    public long e;
    public int f;
    public float g;
    public boolean h;
    public long j;
    public int k;
    public int l;
    public String m;
    public boolean n;
    public WorkSource p;
    public ClientIdentity q;

    public LocationRequest() {
        this(102, 3600000, 600000, 0, Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0f, true, 3600000, 0, 0, null, false, new WorkSource(), null);
    }

    /** The fifth value (the old expiration time) is not kept. */
    public LocationRequest(int a, long b, long c, long d, long x, long e, int f, float g, boolean h, long j, int k, int l,
                           String m, boolean n, WorkSource p, ClientIdentity q) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
        this.p = p;
        this.q = q;
    }

    /** Interval in milliseconds. */
    public LocationRequest o(long interval) {
        b = interval;
        return this;
    }

    /** Fastest interval in milliseconds. */
    public LocationRequest k(long fastestInterval) {
        c = fastestInterval;
        return this;
    }

    /** Priority: 100 high accuracy, 102 balanced, 104 low power, 105 passive. */
    public LocationRequest p(int priority) {
        a = priority;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** q is not written: the client only reads it. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeLong(b);
        dest.writeLong(c);
        dest.writeLong(d);
        dest.writeLong(e);
        dest.writeInt(f);
        dest.writeFloat(g);
        dest.writeBoolean(h);
        dest.writeLong(j);
        dest.writeInt(k);
        dest.writeInt(l);
        dest.writeString(m);
        dest.writeBoolean(n);
        dest.writeTypedObject(p, flags);
    }
}
