// Stand-in for Socket Mobile ScanAPI's ISktScanMsg: the message inside a scan object (device arrival/removal, event).
package com.SocketMobile.ScanAPI;

public interface ISktScanMsg {
    int kSktScanMsgIdDeviceArrival = 1;
    int kSktScanMsgIdDeviceRemoval = 2;
    int kSktScanMsgEvent = 6;

    int MsgID();

    String DeviceName();

    String DeviceGuid();

    ISktScanDevice hDevice();

    ISktScanEvent Event();
}
