// Stand-in for the KOAMTAC KDC SDK's KDCMSRDataReceivedListener (called for each magnetic stripe record a reader sends).
package koamtac.kdc.sdk;

public interface KDCMSRDataReceivedListener {
    void MSRDataReceived(KDCData data);
}
