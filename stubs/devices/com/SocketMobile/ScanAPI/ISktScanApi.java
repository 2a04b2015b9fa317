// Stand-in for Socket Mobile ScanAPI's ISktScanApi: the API object that is opened and then polled for scan objects.
package com.SocketMobile.ScanAPI;

public interface ISktScanApi {
    long Open(String deviceGuid);

    /** Waits up to timeoutMs for the next object; puts it in scanObject[0] and returns ESKT_NOERROR, or ESKT_WAITTIMEOUT. */
    long WaitForScanObject(ISktScanObject[] scanObject, long timeoutMs);

    long ReleaseScanObject(ISktScanObject scanObject);
}
