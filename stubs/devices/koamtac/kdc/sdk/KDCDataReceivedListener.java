// Stand-in for the KOAMTAC KDC SDK's KDCDataReceivedListener (called for every record a reader sends).
package koamtac.kdc.sdk;

public interface KDCDataReceivedListener {
    void DataReceived(KDCData data);
}
