/*
 * Returns two separate FreightMapping lists, FreightMappings and FreightMappingsSalesOrderLines,
 * beside the inherited status fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.FreightMapping;

public class FreightMappingResponseDataModel extends BaseResponseDataModel {

	public List<FreightMapping> FreightMappings;
	public List<FreightMapping> FreightMappingsSalesOrderLines;
}
