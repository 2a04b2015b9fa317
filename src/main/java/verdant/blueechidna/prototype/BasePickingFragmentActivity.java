/*
 * Adds stock-image lookup to scanning screens. getStockImage sends the stock code through the
 * WebServiceAPI that a subclass supplies, and StockImageRequestResponseListener parses the reply
 * with the inherited gson. A successful reply goes to the subclass's handleStockImage; a failed
 * status or unreadable reply is shown as a red alert.
 */
package verdant.blueechidna.prototype;

import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public abstract class BasePickingFragmentActivity extends BaseScanningFragmentActivity 
{	
	public abstract WebServiceAPI getWebService();
	
	public abstract void handleStockImage(StockImageResponseDataModel stockImageResponse);
	
	public void getStockImage(String stockCode)
	{	
		WebServiceAPI webService = getWebService();		
		webService.RequestStockImage(stockCode,
									 new StockImageRequestResponseListener());	    	
	}	
	
	public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener {
    	@Override
    	public void onTaskResponse(int taskId, String responseData,
    			Object callbackObject) {
			
			// A parse failure is printed and leaves dataModel null, which is reported as the
			// connection error.
			StockImageResponseDataModel dataModel = null;
			try
			{
				dataModel = gson.fromJson(responseData, StockImageResponseDataModel.class);
			}
			catch(Exception e)
			{
				e.printStackTrace();				
			}
			
			if(dataModel != null)
			{
				if (dataModel.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					showAlert(dataModel.StatusMessage);					
				}
				else
				{
					handleStockImage(dataModel);
				}
			}
			else
			{
				showAlert(connError);
			}
		}
	}		
}
