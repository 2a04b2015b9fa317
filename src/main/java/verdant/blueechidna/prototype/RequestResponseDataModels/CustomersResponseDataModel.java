/*
 * Returns the customer summaries found, beside the inherited Status and StatusMessage.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.CustomerSummary;

public class CustomersResponseDataModel extends BaseResponseDataModel {

	public List<CustomerSummary> Customers;
}
