/*
 * Container type id and name; toString returns just the name for display.
 */
package verdant.blueechidna.prototype.DataModels;

public class ContainerType {
	public int ID;
	public String Name;
	
	public String toString() {
		return Name;
	}

}
