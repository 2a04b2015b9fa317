// Stand-in for the Point Mobile PM80 SDK's device.sdk.ScanManager: no scan engine here; it decodes nothing.
package device.sdk;

import device.common.DecodeResult;

public class ScanManager {
    private int mDecodeEnable = 1;

    public int aDecodeGetDecodeEnable() {
        return mDecodeEnable;
    }

    public void aDecodeSetResultType(int resultType) {
    }

    /** Fills result with the last decode; there is none here, so it is left as recycled. */
    public void aDecodeGetResult(DecodeResult result) {
    }
}
