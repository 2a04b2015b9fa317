package verdant.blueechidna.prototype.Utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. It is built on the application context, so it
 * does not keep an activity alive.
 */
public class RequestQueueHelper {

    private static RequestQueueHelper mInstance;
    private final RequestQueue mRequestQueue;

    private RequestQueueHelper(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestQueueHelper(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
