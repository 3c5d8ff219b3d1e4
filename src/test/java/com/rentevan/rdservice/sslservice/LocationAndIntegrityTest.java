package com.rentevan.rdservice.sslservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.safetynet.SafetyNetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.core.DeviceInfoManager;
import app.core.LocationResultListener;
import app.location.LocationSettingsOperation;
import location.LocationApis;
import solleza.AttestResponseHandler;
import solleza.IntegrityChecker;

/**
 * The two Play services jobs: a handset location reaching ServiceFusedLocation through the location
 * stand-in, the first-run settings check, and the integrity check, whose stand-ins refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAndIntegrityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** Starts the service as SecureService does and sends it a GPS fix. */
    private DeviceInfoManager startServiceAndSimulateLocation() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(ServiceFusedLocation.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6139);
        fix.setLongitude(77.209);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        return new DeviceInfoManager(app);
    }

    @Test
    public void handsetLocationIsStored() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceInfoManager info = startServiceAndSimulateLocation();
        assertEquals("28.6139", info.getLatitude());
        assertEquals("77.209", info.getLongitude());
    }

    @Test
    public void noLocationIsAskedWithoutPermission() {
        DeviceInfoManager info = startServiceAndSimulateLocation();
        assertEquals("0.0", info.getLatitude());
        assertEquals("0.0", info.getLongitude());
    }

    private Activity settingsCheck(boolean providersOn) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, providersOn);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, providersOn);
        GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(LocationApis.api).build();
        client.connect();
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settings = new LocationSettingsRequest(Collections.singletonList(request), true, false);
        client.enqueue(new LocationSettingsOperation(client, settings))
                .setResultCallback(new LocationResultListener(new DeviceInfoManager(activity), activity));
        ShadowLooper.idleMainLooper();
        assertFalse(new DeviceInfoManager(app).managementPrefs.getBoolean("FIRSTTIME", true));
        return activity;
    }

    @Test
    public void firstRunSettingsCheckAsksForResolutionWhenLocationIsOff() {
        assertEquals(70, shadowOf(settingsCheck(false)).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void firstRunSettingsCheckAsksNothingWhenLocationIsOn() {
        assertNull(shadowOf(settingsCheck(true)).getLastIntentSenderRequest());
    }

    @Test
    public void integrityRefusalReachesTheErrorCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] code = {0};
        final String[] message = {null};
        IntegrityChecker checker = new IntegrityChecker(null);
        checker.check(activity, new IntegrityChecker.Callback() {
            @Override
            public void onError(int c, String m) {
                code[0] = c;
                message[0] = m;
            }

            @Override
            public void onResult(boolean checkLicense, boolean isRooted, String responseStatus) {
                fail("the integrity stand-in never passes");
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(-1, code[0]);
        assertTrue(message[0].startsWith("Response : -1"));
        // The gate stays closed: nothing marks the handset as checked.
        assertEquals(3, (int) new DeviceInfoManager(activity).getDeviceRootedStatus());

        // An attestation answer that cannot be read is reported as a failed check.
        new AttestResponseHandler(checker).c((SafetyNetApi.AttestationResponse) () -> "not a token");
        assertEquals(1000, code[0]);
    }
}
