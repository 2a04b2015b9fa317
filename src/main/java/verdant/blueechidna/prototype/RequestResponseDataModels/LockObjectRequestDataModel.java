/*
 * Names an object to lock by a type string and an int id, plus shared request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class LockObjectRequestDataModel extends BaseRequestDataModel {

	public String ObjectType;
	public int ObjectId;

	public LockObjectRequestDataModel(BaseRequestDataModel baseRequest, String objectType, int objectId) {
		super(baseRequest);
		ObjectType = objectType;
		ObjectId = objectId;
	}
}
