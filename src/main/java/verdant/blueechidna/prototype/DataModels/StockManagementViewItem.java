/*
 * Holds one row of a stock management view, which is either a section entry or a column value, and
 * keeps the value twice so an edit can be compared with the starting value.
 */
package verdant.blueechidna.prototype.DataModels;

public class StockManagementViewItem{
        public String SectionName;
        public int SectionSeqno;
        public String DisplayName;
        public String ColumnName;
        public String OldDataValue;
        public String NewDataValue;
        public String ColumnType;
        public int ColumnWidth;
        public boolean IsSection;
        public boolean CanEdit;

    /**
     * OldDataValue and NewDataValue both start as pDataValue, so they differ only after
     * NewDataValue is changed. IsSection is true whenever pSectionName has any characters. A null
     * pSectionName throws at the length call.
     */
    public StockManagementViewItem(String pSectionName, int pSectionSeqno, String pDisplayName, String pColumnName, String pDataValue, int pColumnWidth, String pColumnType, boolean canEdit) {
        SectionName = pSectionName;
        SectionSeqno = pSectionSeqno;
        DisplayName = pDisplayName;
        ColumnName = pColumnName;
        OldDataValue = pDataValue;
        NewDataValue = pDataValue;
        IsSection = (pSectionName.length() > 0);
        ColumnWidth = pColumnWidth;
        ColumnType = pColumnType;
        CanEdit = canEdit;
    }
}
