// Stand-in for the KOAMTAC KDC SDK's KDCNFCDataReceivedListener (called for each NFC record a reader sends).
package koamtac.kdc.sdk;

public interface KDCNFCDataReceivedListener {
    void NFCDataReceived(KDCData data);
}
