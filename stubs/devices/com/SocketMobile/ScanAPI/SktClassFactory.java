// Stand-in for Socket Mobile ScanAPI's SktClassFactory: makes the API and device objects; no Socket scanner is ever found here.
package com.SocketMobile.ScanAPI;

public final class SktClassFactory {

    public static ISktScanApi createScanApiInstance() {
        return new ISktScanApi() {
            @Override
            public long Open(String deviceGuid) {
                return SktScanErrors.ESKT_NOERROR;
            }

            @Override
            public long WaitForScanObject(ISktScanObject[] scanObject, long timeoutMs) {
                // Always sleeps for the whole timeout and returns no object, so no device or scan
                // ever arrives, unlike the real API.
                scanObject[0] = null;
                try {
                    Thread.sleep(timeoutMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return SktScanErrors.ESKT_WAITTIMEOUT;
            }

            @Override
            public long ReleaseScanObject(ISktScanObject scanObject) {
                return SktScanErrors.ESKT_NOERROR;
            }
        };
    }

    public static ISktScanDevice createDeviceInstance(ISktScanApi scanApi) {
        return new ISktScanDevice() {
            @Override
            public long Open(String deviceGuid) {
                return SktScanErrors.ESKT_NOERROR;
            }

            @Override
            public long Close() {
                return SktScanErrors.ESKT_NOERROR;
            }
        };
    }
}
