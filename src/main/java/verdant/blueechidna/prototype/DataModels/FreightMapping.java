/*
 * Holds a stock code, a description, an OrderBy value and a quantity.
 */
package verdant.blueechidna.prototype.DataModels;

public class FreightMapping
{
	public String Stockcode;
	public String Description;
	public int OrderBy;
	public int Quantity;

	/**
	 * Copies all four fields into a new object, so changing the copy leaves the original
	 * untouched.
	 */
	public FreightMapping Clone()
	{
		FreightMapping tempMapping = new FreightMapping();
		tempMapping.Stockcode = Stockcode;
		tempMapping.Description = Description;
		tempMapping.OrderBy = OrderBy;
		tempMapping.Quantity = Quantity;

		return tempMapping;
	}
}
