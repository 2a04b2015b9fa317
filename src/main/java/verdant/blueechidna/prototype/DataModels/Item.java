/*
 * Adds a stock item's location, pack size, status flags and three pack weights to the fields of
 * StockItemBase. Items sort by description, while equals matches on stock code and location.
 * getWeightOfPickedQuantity finds a picked quantity's weight by matching it against the base
 * class's three barcode quantities.
 */
package verdant.blueechidna.prototype.DataModels;

public class Item extends StockItemBase implements Comparable<Item> {
    private String SupplierCode;
    private String BackEndId;
    private String Location;
    private int UnitsPerOuter;
    private boolean IsActive;
    private boolean IsKit;
    private boolean IsBonus;
    private boolean mbIsLookup;
    private boolean HasBatchNumber;
    public boolean HasExpiryDate;
    public boolean UseDecimal;
    public Double Weight;
    public Double Weight_Inner;
    public Double Weight_Outer;
    public boolean X_BE_Lock_Qty;
    public double X_BE_MOQ;

    public Item(){}

    public Item(Item item){
        super(item);
        SupplierCode = item.SupplierCode;
        BackEndId = item.BackEndId;
        Location = item.Location;
        UnitsPerOuter = item.UnitsPerOuter;
        IsActive = item.IsActive;
        IsKit = item.IsKit;
        IsBonus = item.IsBonus;
        mbIsLookup = item.mbIsLookup;
        HasBatchNumber = item.HasBatchNumber;
        HasExpiryDate = item.HasExpiryDate;
        UseDecimal = item.UseDecimal;
        // Null weights become 0.0, so a copied item never holds a null weight.
        Weight = this.getNonNullWeight(item.Weight);
        Weight_Inner = this.getNonNullWeight(item.Weight_Inner);
        Weight_Outer = this.getNonNullWeight(item.Weight_Outer);
        X_BE_Lock_Qty = item.X_BE_Lock_Qty;
        X_BE_MOQ = item.X_BE_MOQ;
    }

    /**
     * Returns the given weight, or 0.0 when it is null.
     */
    private Double getNonNullWeight(Double weight)
    {
        Double retWeight = 0.0;
        if (weight != null)
            retWeight = weight;

        return retWeight;
    }

    /**
     * An exact match with a barcode quantity returns that pack's whole weight without multiplying
     * it. Only a quantity that matches none of the three is weighed per unit. The checks run in
     * order, so if two barcode quantities are equal the earlier one wins. Example: Barcode2Qty 6
     * with Weight_Inner 3.0 gives 3.0 for 6, and a quantity of 4 with Weight 0.5 gives 2.0.
     */
    public double getWeightOfPickedQuantity(double actualQuantity) {
        double weight = 0.0;
        if (actualQuantity == Barcode1Qty)
        {
            if (Weight != null)
                weight = Weight;
        }
        else if (actualQuantity == Barcode2Qty)
        {
            if (Weight_Inner!= null)
                weight = Weight_Inner;
        }
        else if (actualQuantity == Barcode3Qty)
        {
            if (Weight_Outer != null)
                weight = Weight_Outer;
        }
        else {
            //Must be just selling single units
            if (Weight != null)
                weight = Weight;
            weight = actualQuantity * weight;
        }
        return weight;
    }

    /**
     * Only the value 1 sets active or kit, so 0, 2 and -1 all give false.
     */
    public Item(String backEndId, String description, String location, int unitsPerOuter, String pictureUrl, String barcode, int active, int kit) {
        setDescription(description);
        setPictureUrl(pictureUrl);
        setBarcode(barcode);

        this.BackEndId = backEndId;
        this.Location = location;
        this.UnitsPerOuter = unitsPerOuter;
        this.IsActive = active == 1;
        this.IsKit = kit == 1;
    }

    /**
     * Stock codes match ignoring case, but locations must match exactly. Two null locations match;
     * a null and a non-null do not. This item's BackEndId must not be null.
     */
    public boolean equals(Item item){
        boolean b = getStockCode().equalsIgnoreCase(item.getStockCode());

        if(b){
            if(Location != null){
                b = Location.equals(item.Location);
            }
            else if(item.Location != null){
                b = false;
            }
        }

        return b;
    }

    public String getStockCode() {
        return BackEndId;
    }

    public String getSupplierCode(){
        return SupplierCode;
    }

    public String getBackEndId() {
        return BackEndId;
    }

    public void setBackEndId(String backEndId) {
        this.BackEndId = backEndId;
    }

    public String getLocation() {
        // equals compares the raw field, so an item shown as "Undefined" does not equal one whose
        // location really is "Undefined".
        if(Location != null) {
            return Location;
        }else {
            return "Undefined";
        }
    }

    public void setLocation(String location) {
        this.Location = location;
    }

    public int getUnitsPerOuter() {
        return UnitsPerOuter;
    }

    public void setUnitsPerOuter(int unitsPerOuter) {
        this.UnitsPerOuter = unitsPerOuter;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public boolean isKit() {
        return IsKit;
    }

    public void setKit(boolean kit) {
        IsKit = kit;
    }

    /**
     * Uses String.compareTo, so the ordering is case-sensitive.
     */
    @Override
    public int compareTo(Item item) {
        return this.getDescription().compareTo(item.getDescription());
    }

    @Override
    public boolean isBatchTracked()
    {
        return HasBatchNumber;
    }

    public boolean isLookup(){return mbIsLookup;}

    @Override
    public String getDecals() {
        String decals = super.getDecals();

        // A base-class marker wins. Otherwise one marker is chosen, kit before bonus before
        // lookup, so a kit that is also a lookup shows only "[K]".
        if (decals.length() == 0) {
            if (this.IsKit)
                decals = "[K]";
            else if (this.IsBonus)
                decals = "[*]";
            else if (isLookup())
                decals = "[l]";
        }

        return decals;
    }
}
