package ga.mdm;

/**
 * Stand-in for the GA MDM device policy API that a managed device ships. It holds the device
 * information that setDeviceInfo gives it; by default the device has none.
 */
public class PolicyManager {
    private static final PolicyManager INSTANCE = new PolicyManager();
    private static String[] deviceInfo;

    public static PolicyManager getInstance() {
        return INSTANCE;
    }

    /**
     * What the device holds: index 0 the IMEI, 11 the ICCID, 13 the IMSI; null for none.
     */
    public static void setDeviceInfo(String[] info) {
        deviceInfo = info;
    }

    public String[] getDeviceInfo() {
        return deviceInfo;
    }
}
