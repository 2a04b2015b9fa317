/*
 * Fetches the bin list for the current location from the server and shows it as a list inside a
 * dialog. onActivityCreated stores the host activity as parent and immediately calls getBinList.
 * getBinList shows a progress dialog, serializes the request with the parent's gson and posts it
 * asynchronously through NetworkComm. The inner listener receives the reply, dismisses the
 * progress dialog, and then either fills the list through a new adapter or shows an alert on the
 * parent. parent must be set before getBinList runs, because both the request and the reply use
 * it.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;

/**
 * Lists bins from RequestStockTransferBinList for the location in ApplicationSettings. The request
 * goes through parent, the host activity, which is taken in onActivityCreated.
 */
public class MultiBinRollingStocktakeOtherBinDialog extends DialogFragment
{
	private ListView mBinListView;
	private BaseRequestDataModel mBaseRequestDataModel;
	private DefaultHttpClient hc;
	/**
	 * Static, so it is shared by every instance of this dialog: while any instance's fetch is
	 * showing it, getBinList on any instance returns without sending.
	 */
	private static ProgressDialog mProgressDialog;
	private MultiBinRollingStocktakeOtherBinAdapter mAdapter;
	private ArrayList<Bin> mBins;
	
	private MultiBinStocktakeStockBinBreakdownActivity parent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.multibin_stocktake_other_bin_dialog, container);
		mBinListView = (ListView) view.findViewById(R.id.multibin_stocktake_other_bin_list);
		getDialog().setTitle("Select bin");
	    
	    return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
	    // Retaining the instance keeps the fragment and its fields across configuration changes
	    // instead of re-creating them.
	    this.setRetainInstance(true);
	    // The cast means this dialog only works when hosted by a
	    // MultiBinStocktakeStockBinBreakdownActivity; any other host throws ClassCastException
	    // here.
	    parent = (MultiBinStocktakeStockBinBreakdownActivity) getActivity();

	    // The initial request is built with a null search text.
	    getBinList(null);
	}
	
	/**
	 * Get the BinList
	 */
	public void getBinList(String searchText)
	{
		// A second call while the progress dialog is up is dropped, not queued, so requests never
		// overlap; onTaskResponse dismisses the dialog and re-enables fetching.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching bins ...", true);
    	
		StockTransferBinListRequestDataModel binListRequest = new StockTransferBinListRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(parent), searchText);
		String str_json = parent.gson.toJson(binListRequest);
		
		// send to server
    	hc = getHTTPClient();
		BasicHttpContext httpContext=new BasicHttpContext();
		String resource_string = ApplicationSettings.Instance().getServerString() + "RequestStockTransferBinList/";
		
		StockTransferBinListRequestResponseListener responseListener = new StockTransferBinListRequestResponseListener();
		
		// The call returns at once; the reply arrives later on responseListener, and the progress
		// dialog stays up until then.
		NetworkComm networkComm = new NetworkComm(hc, httpContext, responseListener, 0, str_json, resource_string, "");  
		
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());	
	}
     
    public class StockTransferBinListRequestResponseListener implements NetworkComm.TaskResponseListener {
        /**
         * The call-back routine that gets called when the HTTP request response is received
         * @param response_string - The HTTP request response message
         * @param object - A optional parameter to pass through any additional object (e.g. a context object)
         */
    	public void onTaskResponse(int statusCode, String response_string, Object object) 
		{    	
            StockTransferBinListResponseDataModel response = null;
            try
            {
	            // Any parse error is swallowed and treated like a missing reply, so malformed JSON
	            // and a failed connection both end in the same Wi-Fi alert.
	            response = parent.gson.fromJson(response_string, StockTransferBinListResponseDataModel.class);
            }
            catch (Exception e)
            {
            	response = null;
            }
            mProgressDialog.dismiss();
	        
            if (response == null)
            {
            	parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            	return;
            }
            
            if (response.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
            {
            	// Each successful reply builds a fresh list that replaces the previous one, and a
            	// null Bins array yields an empty list rather than an error.
            	mBins = new ArrayList<Bin>();
	            
	            if (response.Bins != null)
	            {
		            for (Bin bin : response.Bins)
		            {
		            	mBins.add(bin);
		            }
	            }
        		
	            // The adapter is attached only when the list view exists, which requires
	            // onCreateView to have run.
	            if (mBinListView != null)
	            {
	                mAdapter = new MultiBinRollingStocktakeOtherBinAdapter(parent, R.layout.multibin_stocktake_other_bin_item, mBins);
		    	
			    	mBinListView.setAdapter(mAdapter);

	            }
        		
            }
            else
            {
            	parent.showAlert(response.StatusMessage);
            }
	
		}
	}
    
    /**
    * Create the HttpClient object
    * @return DefaultHttpClient object to be used in the HTTP post/get request
    */
    public DefaultHttpClient getHTTPClient() 
    {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        return new DefaultHttpClient(params);
    }
}
