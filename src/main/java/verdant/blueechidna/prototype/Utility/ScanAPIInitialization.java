package verdant.blueechidna.prototype.Utility;

import com.SocketMobile.ScanAPI.ISktScanApi;

/**
 * Opens the scan API on a separate thread. The Open result code is passed to the callback on this
 * thread, not on the caller's thread.
 */
public class ScanAPIInitialization extends Thread
{
	private ISktScanApi _scanAPI;
	private ICallback _callback;

	public ScanAPIInitialization( ISktScanApi api, ICallback callback )
	{
		_scanAPI = api;
		_callback = callback;
	}
	public void run()
	{
        // attempt to open the scan API
        long result = _scanAPI.Open( null );

        // notify the caller that the scan API has been opened
        _callback.completed( result );
	}

	public interface ICallback
	{
		void completed( long result );
	}
}
