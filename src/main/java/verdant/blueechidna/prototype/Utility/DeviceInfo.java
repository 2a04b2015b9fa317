package verdant.blueechidna.prototype.Utility;

import com.SocketMobile.ScanAPI.ISktScanDevice;

/**
 * A Socket Mobile scanner that has arrived through ScanAPI and been opened; kept in
 * ScannerSettingsApplication.getDevicesList().
 */
public class DeviceInfo {
    private final String mName;
    private final ISktScanDevice mDevice;

    public DeviceInfo(String name, ISktScanDevice device) {
        mName = name;
        mDevice = device;
    }

    public String getName() {
        return mName;
    }

    public ISktScanDevice getSktScanDevice() {
        return mDevice;
    }
}
