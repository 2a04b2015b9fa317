/*
 * Response model returning the supplier summaries for a supplier search.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.SupplierSummary;

public class SuppliersResponseDataModel extends BaseResponseDataModel {

	public List<SupplierSummary> Suppliers;
}
