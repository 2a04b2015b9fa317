/*
 * Response model whose only added field is a plain list of strings.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

public class StringListResponse extends BaseResponseDataModel {

	public List<String> Strings;
}
