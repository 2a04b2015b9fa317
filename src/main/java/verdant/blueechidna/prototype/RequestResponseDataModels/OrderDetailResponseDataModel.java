/*
 * Response holding everything about one order: the order and its customer, its lines with their
 * serial and batch numbers, packing containers, bin lists, short-pick codes, default pick bins,
 * works orders, per-location info and three address and dispatch strings.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.Customer;
import verdant.blueechidna.prototype.DataModels.DefaultPickBin;
import verdant.blueechidna.prototype.DataModels.LocationOrderInfo;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.ShortPickedCode;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.StockSerialNumber;
import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;

public class OrderDetailResponseDataModel extends BaseResponseDataModel {

	/**
	 * Inside this class, a bare Order or Customer in an expression means these fields, since Java
	 * prefers a variable to a type of the same name.
	 */
	public Order Order;
	public Customer Customer;
	public List<OrderItem> OrderItems;
	public List<StockSerialNumber> ItemSerialNumbers;
	public List<StockBatchNumber> ItemBatchNumbers;
	public List<PackingBoxContainer> Containers;
	public List<PutawayStockLocBinInfo> MultiBinList;
	public List<ShortPickedCode> ShortpickedCodes;
	public List<DefaultPickBin> DefaultPickBins;
	/**
	 * WorksOrders and LocationOrderInfoList are declared as ArrayList rather than List, so code
	 * that fills them must supply that concrete type.
	 */
	public ArrayList<WorkOrderSummary> WorksOrders;
	public ArrayList<LocationOrderInfo> LocationOrderInfoList;
	public String DeliveryAddress;
	public String ShipViaAddress;
	public String DispatchInfo;
}
