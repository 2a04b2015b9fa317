// Stand-in for Socket Mobile ScanAPI's ISktScanDecodedData: the characters of one decoded barcode.
package com.SocketMobile.ScanAPI;

public interface ISktScanDecodedData {
    char[] getData();
}
