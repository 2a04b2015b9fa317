// Stand-in for Socket Mobile ScanAPI's ISktScanEvent: an event sent by an opened device.
package com.SocketMobile.ScanAPI;

public interface ISktScanEvent {
    int kSktScanEventDecodedData = 2;

    int ID();

    ISktScanDecodedData getDataDecodedData();
}
