package app.playservices;

/**
 * Minimum Play services version the handset check asks for (the SafetyNet minimum named in
 * DeviceInfoManager.getErrorDescription).
 */
public final class PlayServicesVersion {
    public static final int versionCode = 7327000;

    private PlayServicesVersion() {
    }
}
