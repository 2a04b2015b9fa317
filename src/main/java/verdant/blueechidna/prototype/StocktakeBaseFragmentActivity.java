package verdant.blueechidna.prototype;

import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * Base activity for activities with functionality similar to the Stock Take activity
 */
public abstract class StocktakeBaseFragmentActivity extends BasePickingFragmentActivity {

    /**
     * Cleared by the stocktake details dialog when it is destroyed.
     */
    private boolean mbScanningStarted = false;

    @Override
    public WebServiceAPI getWebService() {
        // Builds a new WebServiceAPI on each call, using the current user.
        return new WebServiceAPI(mUser, gson);
    }

    public void setScanningStarted(boolean started) {
        mbScanningStarted = started;
    }

    public boolean getScanningStarted() {
        return mbScanningStarted;
    }
}
