/*
 * Returns a list of job summaries beside the inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.JobSummary;

public class JobsResponseDataModel extends BaseResponseDataModel {

	public List<JobSummary> Jobs;
}
