package verdant.blueechidna.prototype.Utility;

import com.SocketMobile.ScanAPI.ISktScanObject;

//=============================================================================
// Special Use Callback Interface for generic use for events
//=============================================================================
interface ICommandContextCallback {
    void run(long l, ISktScanObject object);
}
