/*
 * A packing box paired with a count. equals uses CompareForPacking, so the count, Seqno and
 * UniqueCode play no part.
 */
package verdant.blueechidna.prototype.DataModels;

public class PackingBoxWithQuantity extends PackingBox{
	public int miQuantity;

    public PackingBoxWithQuantity(){
        miQuantity = 0;
    }

    public PackingBoxWithQuantity(PackingBox box, int quantity) {
        super(box);
        miQuantity=quantity;
    }

    public boolean equals( PackingBox other )
    {
        return CompareForPacking(other);
    }
}
