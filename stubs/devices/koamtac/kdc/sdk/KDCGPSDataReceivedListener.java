// Stand-in for the KOAMTAC KDC SDK's KDCGPSDataReceivedListener (called for each GPS record a reader sends).
package koamtac.kdc.sdk;

public interface KDCGPSDataReceivedListener {
    void GPSDataReceived(KDCData data);
}
