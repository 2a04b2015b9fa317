/*
 * Request submitting the packed containers for one order number; the constructor stores the given
 * ArrayList itself, not a copy.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.Container;

public class ScanPackSubmitContainersRequestDataModel extends BaseRequestDataModel {

	public int OrderNo;
	public ArrayList<Container> Containers;

	public ScanPackSubmitContainersRequestDataModel(BaseRequestDataModel baseRequest, int orderNo, ArrayList<Container> containers) {
		super(baseRequest);
		OrderNo = orderNo;
		Containers = containers;
	}
}
