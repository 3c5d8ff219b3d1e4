package com.rentevan.rdservice.util;

import android.content.Context;

import com.rentevan.rdservice.model.other.RDPolicy;

import app.database.DatabaseHelper;

/**
 * Reads the stored policy for the management alarm.
 */
public class DeviceStatusChecker {
    private final Context context;

    public DeviceStatusChecker(Context context) {
        this.context = context;
    }

    public RDPolicy getRDPolicy() {
        return new DatabaseHelper(context).getPolicy();
    }
}
