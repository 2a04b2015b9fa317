// Stand-in for the KOAMTAC KDC SDK's KDCData (one record read by a KDC reader): only what the app reads.
package koamtac.kdc.sdk;

public class KDCData {
    private final String mData;

    public KDCData(String data) {
        mData = data;
    }

    public String GetData() {
        return mData;
    }
}
