/*
 * Response that carries a list of MultibinExoException records returned for an exception request.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.MultibinExoException;

public class MultibinExoExceptionResponseDataModel extends BaseResponseDataModel {

	public List<MultibinExoException> Exceptions;
}
