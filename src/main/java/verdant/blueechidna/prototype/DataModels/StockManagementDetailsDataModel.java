/*
 * Groups the columns, sections and default pick bins that make up one stock management details
 * response.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class StockManagementDetailsDataModel {

    public ArrayList<StockManagementColumn> mColumns;
    public ArrayList<StockManagementSection> mSections;
    public ArrayList<StockManagementDefaultPickBin> mDefaultPickBins;
}
