/*
 * Serializable record of one courier packing line: item count, pack and description text, and
 * boxed length, width, height and weight. The no-arg constructor fills non-null defaults, the full
 * constructor stores its values as given, and getters and setters give plain access.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class CourierPackingDetailsModel implements Serializable {
    /**
     * Package-private fields; code outside this package goes through the getters and setters.
     */
    int numberOfItems;
    String pack;
    String desc;
    Double length;
    Double width;
    Double height;
    Double weight;

    /**
     * Defaults to one item, empty strings and zero dimensions, so a fresh instance never returns
     * null from a getter.
     */
    public CourierPackingDetailsModel() {
        this.numberOfItems = 1;
        this.pack = "";
        this.desc = "";
        this.length = Double.valueOf(0);
        this.width = Double.valueOf(0);
        this.height = Double.valueOf(0);
        this.weight = Double.valueOf(0);
    }

    /**
     * Stores the arguments unchanged; a null Double passed here comes back from its getter as
     * null, and unboxing that would throw NullPointerException.
     */
    public CourierPackingDetailsModel(int numberOfItems, String pack, String desc, Double length, Double width, Double height, Double weight) {
        this.numberOfItems = numberOfItems;
        this.pack = pack;
        this.desc = desc;
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
    }


    public int getNumberOfItems() {
        return numberOfItems;
    }

    public String getPack() {
        return pack;
    }

    public String getDesc() {
        return desc;
    }

    public Double getWidth() {
        return width;
    }

    public Double getLength() {
        return length;
    }

    public Double getHeight() {
        return height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLength(Double length) {
        this.length = length;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
