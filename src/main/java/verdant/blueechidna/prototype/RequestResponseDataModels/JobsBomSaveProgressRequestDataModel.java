/*
 * Carries a job number and its list of checked BOM transactions for a save-progress call; shared
 * request fields come from baseRequest through the base constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.JobsBomTransactionChecked;

public class JobsBomSaveProgressRequestDataModel extends BaseRequestDataModel {

	public int JobNo;
	public ArrayList<JobsBomTransactionChecked> TransactionsChecked;

	public JobsBomSaveProgressRequestDataModel(BaseRequestDataModel baseRequest, int jobNo, ArrayList<JobsBomTransactionChecked> transactionsChecked) {
		super(baseRequest);
		JobNo = jobNo;
		TransactionsChecked = transactionsChecked;
	}
}
