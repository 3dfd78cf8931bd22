/*
 * Holds the session token, device name and device model in static fields that any code may read or
 * replace; each is an empty string until its setter is called, and ReportActivity shows the model.
 */
package app.core;

public final class DeviceInfo {
    private static String sessionToken = "";
    private static String deviceName = "";
    private static String deviceModel = "";

    public static String getSessionToken() {
        return sessionToken;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static void setSessionToken(String sessionToken) {
        DeviceInfo.sessionToken = sessionToken;
    }

    public static void setDeviceName(String deviceName) {
        DeviceInfo.deviceName = deviceName;
    }

    public static void setDeviceModel(String deviceModel) {
        DeviceInfo.deviceModel = deviceModel;
    }
}
