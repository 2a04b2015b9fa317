// Stand-in for Socket Mobile ScanAPI's ISktScanObject: what WaitForScanObject hands back.
package com.SocketMobile.ScanAPI;

public interface ISktScanObject {
    ISktScanMsg Msg();
}
