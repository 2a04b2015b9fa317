/*
 * An Item plus its ordered quantity, its amount to pick, and running totals for scanned, manual,
 * out-of-stock and packed quantities. Picked is scanned plus manual. Remaining is the amount to
 * pick less picked and out of stock, never below zero. The pick methods cap what they add at the
 * remaining amount. AmountToPickQty is filled from OrderedQty only by resetTotalAmountToPickQty or
 * by copying, so call that after setOrderedQty.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import verdant.blueechidna.prototype.ApplicationSettings;

public class OrderLine implements Serializable {
    protected Item Item;                // The item.
    protected double ScanPickedQty;     // The total amount picked by scanning.
    protected double ManualPickedQty;   // The total amount picked manually.
    protected double OrderedQty;
    protected String Pack;
    protected double AmountPerUnit;
    public double PackedQty;
    public double OutOfStockQty;
    private double AmountToPickQty; // Reset to OrderedQty by resetTotalAmountToPickQty.

    OrderLine() {
        this.PackedQty = 0;
    }

    /**
     * The Item gets its own copy through Item's copy constructor, so the two lines never share an
     * Item object.
     */
    OrderLine(OrderLine orderLine) {
        if (orderLine.Item != null)
            this.Item = new Item(orderLine.Item);

        this.ScanPickedQty = orderLine.ScanPickedQty;
        this.ManualPickedQty = orderLine.ManualPickedQty;
        this.OrderedQty = orderLine.OrderedQty;
        this.AmountToPickQty = orderLine.AmountToPickQty;
        this.Pack = orderLine.Pack;
        this.AmountPerUnit = orderLine.AmountPerUnit;
        this.PackedQty = orderLine.PackedQty;
        this.OutOfStockQty = orderLine.OutOfStockQty;
    }

    public Item getStockItem(){
        return Item;
    }

    public Item getItem() {
        return Item;
    }

    public void setItem(Item item) {
        this.Item = item;
    }

    /**
     * Clears picking progress only; PackedQty, OrderedQty and the amount to pick are kept.
     */
    public void resetItem() {
        this.ScanPickedQty = 0;
        this.ManualPickedQty = 0;
        this.OutOfStockQty = 0;
    }

    ////////////////////////////////////
    // BEGIN PICKING ADJUSTMENT
    ////////////////////////////////////

    public double getPickedQty() {
        return ScanPickedQty + ManualPickedQty;
    }

    public double getManualPickedQty() {
        return ManualPickedQty;
    }

    public double getScanPickedQty() {
        return ScanPickedQty;
    }

    public double getPackedQty() { return PackedQty; }

    public double getOutOfStockQty() { return OutOfStockQty; }

    public double getAmountToPackQty() {
        return getPickedQty();
    }

    /**
     * Not floored, so this goes negative when more is packed than picked.
     */
    public double getRemainingAmountToPackQty() {
        return getPickedQty() - PackedQty;
    }


    public void setManualPickedQty(double pickedQty) {
        this.ManualPickedQty = pickedQty;
    }

    public double getOrderedQty() {
        return OrderedQty;
    }

    public void setOrderedQty(double qty) {
        this.OrderedQty = qty;
    }

    public void resetTotalAmountToPickQty(){
        this.AmountToPickQty = this.OrderedQty;
    }

    /**
     * This ignores OutOfStockQty and is not floored. Example: with 10 to pick, 4 scanned, 3 manual
     * and 1 out of stock, it gives 3 while the remaining amount is 2.
     */
    public double getToManualPickQty() {
        return getTotalAmountToPickQty() - ScanPickedQty - ManualPickedQty;
    }

    public double getToPickQty() {
        return getRemainingAmountToPick();
    }

    public double getRemainingAmountToPick() {
        double total = getTotalAmountToPickQty() - getPickedQty() - OutOfStockQty;

        if(total < 0)
            total = 0;

        return total;
    }


    public double getTotalAmountToPickQty() {
        // Rounds the stored amount to at most three decimals and writes it back, so reading it
        // also changes the field: 2.34567 becomes 2.346. US symbols keep the '.' that
        // Double.valueOf needs.
        DecimalFormat format =  new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
        AmountToPickQty = Double.valueOf(format.format(AmountToPickQty));

        return AmountToPickQty;
    }

    public double getTotalAmountToPickQtyBillomat() {
        // The configured format must produce text that Double.valueOf can parse, or this throws
        // NumberFormatException.
        DecimalFormat format =  ApplicationSettings.Instance().getDecimalFormatBillomat();
        AmountToPickQty = Double.valueOf(format.format(AmountToPickQty));

        return AmountToPickQty;
    }

    public String getStockCode()
    {
        return Item.getStockCode();
    }

    public boolean isLookup()
    {
        return Item.isLookup();
    }

    public void scanPick(double qty, boolean bOverridePickQty){
        double quantity = qty;

        // Without the override, the quantity is capped at what remains: with 2 remaining, scanning
        // 5 adds 2. With the override all 5 are added, and the remaining amount then reads 0.
        if(!bOverridePickQty){
            quantity = Math.min(quantity, getRemainingAmountToPick());
        }

        ScanPickedQty += quantity;
    }

    public void manualPick(double qty, boolean bOverridePickQty){
        double quantity = qty;

        if(!bOverridePickQty){
            quantity = Math.min(quantity, getRemainingAmountToPick());
        }

        ManualPickedQty += quantity;
    }

    public void outOfStockPick(double qty){
        // Out-of-stock quantities are always capped, since there is no override here.
        double quantity = Math.min(qty, getRemainingAmountToPick());
        OutOfStockQty += quantity;
    }


    ////////////////////////////////////
    // END PICKING ADJUSTMENT
    ////////////////////////////////////
}
