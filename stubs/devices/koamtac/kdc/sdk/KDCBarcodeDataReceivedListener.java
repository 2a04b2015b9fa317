// Stand-in for the KOAMTAC KDC SDK's KDCBarcodeDataReceivedListener (called for each barcode a reader sends).
package koamtac.kdc.sdk;

public interface KDCBarcodeDataReceivedListener {
    void BarcodeDataReceived(KDCData data);
}
