// Stand-in for Socket Mobile ScanAPI's SktScanErrors: the result codes the app tests.
package com.SocketMobile.ScanAPI;

public final class SktScanErrors {
    public static final long ESKT_NOERROR = 0;
    public static final long ESKT_WAITTIMEOUT = 1;

    public static boolean SKTSUCCESS(long result) {
        return result >= 0;
    }
}
