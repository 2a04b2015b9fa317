/*
 * Records one column's name and type with its old and new values as strings, in serializable form.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class StockManagementUpdateDataModel implements Serializable {
    public String ColumnType;
    public String ColumnName;
    public String OldDataValue;
    public String NewDataValue;
}
