package verdant.blueechidna.prototype.DataModels;

/**
 * Location here is an int, not a Location object.
 */
public class LocationPrinter {
    public int Location;
    public  int ID;
    public String PrinterName;
    public boolean LabelPrinter; // True if this is a Label printer, otherwise Document printer

    public LocationPrinter() {
    }

    /**
     * Shows only the printer name, or null if it is unset.
     */
    @Override
    public String toString()
    {
        return PrinterName;
    }
}
