// Stand-in for the KOAMTAC KDC SDK's KDCData (one record read by a KDC reader): only what the app reads; no reader sends any here.
package koamtac.kdc.sdk;

public class KDCData {

    public String GetData() {
        return "";
    }
}
