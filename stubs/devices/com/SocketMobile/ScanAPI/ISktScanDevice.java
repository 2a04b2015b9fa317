// Stand-in for Socket Mobile ScanAPI's ISktScanDevice: a handle on one scanner, opened by its GUID.
package com.SocketMobile.ScanAPI;

public interface ISktScanDevice {
    long Open(String deviceGuid);

    long Close();
}
