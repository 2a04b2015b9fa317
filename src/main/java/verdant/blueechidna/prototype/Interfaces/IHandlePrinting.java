/*
 * Lets a class receive print requests as a reason code plus a data bundle.
 */
package verdant.blueechidna.prototype.Interfaces;

import android.os.Bundle;

public interface IHandlePrinting {
	public void handlePrinting(int reason, Bundle data);
}
