/*
 * Routes log messages to Android Log under one fixed tag, choosing debug, warning or error by
 * level constant and verbose for any other level value.
 */
package verdant.blueechidna.prototype.Utility;

import android.util.Log;

public final class Debug
{

	public static final int kLevelTrace = 1;
	public static final int kLevelWarning = 2;
	public static final int kLevelError = 3;

	private static String kTag = "ScannerSettings";

	public static void MSG(final int level, final String msg)
	{
		if(level == kLevelTrace)
		{
			Log.d(kTag, msg);
		}
		else if(level == kLevelWarning)
		{
			Log.w(kTag, msg);
		}
		else if(level == kLevelError)
		{
			Log.e(kTag, msg);
		}
		else
		{
			Log.v(kTag, msg);
		}
	}
}
