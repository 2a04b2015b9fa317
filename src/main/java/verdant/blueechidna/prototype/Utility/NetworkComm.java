/*
 * Sends one JSON string as the body of an HTTP POST on an AsyncTask and hands the response text to
 * a listener, together with the caller's request type and extra object. Two start methods exist.
 * startWithTimeLimit waits for the result and reports null on timeout, failure or no network.
 * startInBackgroundWithTimeLimit returns at once and reports an empty string if the task is still
 * running when the limit expires. doInBackground records connection errors in ApplicationSettings
 * and clears them on success. As with any AsyncTask, an instance can be executed only once.
 */
package verdant.blueechidna.prototype.Utility;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.ApplicationSettings;

public class NetworkComm extends AsyncTask<String, Integer, String>{

    private static final String TAG = "NetworkComm";

    public interface TaskResponseListener {
        void onTaskResponse(int requestType, String result, Object extra);
    }

    private DefaultHttpClient hc;
    private HttpContext localContext;
    private HttpPost postRequest;
    private TaskResponseListener listener;
    private int reqType;
    private String message;
    private String url;
    private Object extra;

    public NetworkComm(DefaultHttpClient hc, HttpContext localContext, TaskResponseListener listener, int reqType, String message, String url, Object extra) {
        this.hc = hc;
        this.localContext = localContext;
        this.listener = listener;
        this.reqType = reqType;
        this.message = message;
        this.url = url;
        this.extra = extra;
    }

    /**
     * GETTERS & SETTERS
     */

    public DefaultHttpClient getHc() {
        return hc;
    }

    public void setHc(DefaultHttpClient hc) {
        this.hc = hc;
    }

    public HttpContext getLocalContext() {
        return localContext;
    }

    public void setLocalContext(HttpContext localContext) {
        this.localContext = localContext;
    }

    /**
     * TASKS
     * doInBackground
     * onPostExecute
     * onProgressUpdate
     */

    @Override
    protected void onPreExecute() {
        //Do nothing
    }

    public void startWithTimeLimit(int numberOfSeconds){
        if (ApplicationSettings.Instance().isNetworkAvailable()) {
            try {
                // get blocks the calling thread for up to numberOfSeconds. If the task finishes in
                // time, the listener is called from onPostExecute, not from here.
                this.execute(message).get(numberOfSeconds, TimeUnit.SECONDS);
            }catch (InterruptedException e){
                Log.d(TAG, "InterruptedException");
                // cancel(true) interrupts the worker and makes AsyncTask skip onPostExecute, so
                // this null is the only report the listener gets.
                this.cancel(true);
                if (postRequest != null) {
                    postRequest.abort();
                }

                //return null to onTaskResponse
                if (listener != null) {
                    listener.onTaskResponse(reqType, null, extra);
                }

            }catch (ExecutionException e){
                Log.d(TAG, "ExecutionException");
                this.cancel(true);
                if (postRequest != null) {
                    postRequest.abort();
                }

                //return null to onTaskResponse
                if (listener != null) {
                    listener.onTaskResponse(reqType, null, extra);
                }

            }catch (TimeoutException e){
                Log.d(TAG, "TimeoutException");
                this.cancel(true);
                if (postRequest != null) {
                    postRequest.abort();
                }

                //return null to onTaskResponse
                if (listener != null) {
                    listener.onTaskResponse(reqType, null, extra);
                }

            }catch (Exception e){
                Log.d(TAG, "Exception");
                this.cancel(true);
                if (postRequest != null) {
                    postRequest.abort();
                }
                //return null to onTaskResponse
                if (listener != null) {
                    listener.onTaskResponse(reqType, null, extra);
                }
            }
        } else {
            // No request is made without a network; the listener gets null at once, on the calling
            // thread.
            if (listener != null) {
                listener.onTaskResponse(reqType, null, extra);
            }
        }
    }

    //call task to finish in x seconds.
    public void startInBackgroundWithTimeLimit(int numberOfSeconds){
        //Do task
        this.execute(message);

        //After x seconds cancel task
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is bound to the calling thread's Looper, and this check runs there
                // after numberOfSeconds*1000 ms, so 20 gives 20000 ms. A task that already
                // finished has reported through onPostExecute, so the listener is not called
                // twice. A timeout reports "" rather than null.
                if(getStatus() == AsyncTask.Status.RUNNING) {
                    cancel(true);
                    Log.d("task", "task finished");

                    if (listener != null) {
                        listener.onTaskResponse(reqType, "", extra);
                    }
                }
            }
        }, numberOfSeconds*1000);
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty when any step fails, so listeners receive "" both for an error and for an
        // empty response body.
        String res = "";

        Log.d(TAG,"Message to send: " + url+params[0]);

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpConnection.setRequestMethod("POST");
            // Only the connect timeout (15 s) is set here; no read timeout is set.
            httpConnection.setConnectTimeout(15000);

            OutputStream postStream = null;

            try {
            Log.d(TAG, "get OutputStream");
            postStream = httpConnection.getOutputStream();

            Log.d(TAG, "write " + params[0].getBytes("UTF-8").length + " byte(s)");
            // The body is params[0], which is the message that both start methods pass to execute,
            // encoded as UTF-8.
            postStream.write(params[0].getBytes("UTF-8"));
            postStream.flush();

            Log.d(TAG, "get InputStream");
            // getInputStream throws IOException for HTTP statuses of 400 and above, which skips
            // the read and leaves res empty.
            BufferedInputStream responseStream = new BufferedInputStream(httpConnection.getInputStream());

            Log.d(TAG, "read");
            res = convertStreamToString(responseStream);

            Log.d(TAG, "Response: " + res);

            Log.d(TAG, "close OutputStream");
            if (postStream != null) {
                postStream.close();
            }

            Log.d(TAG, "close InputStream");
            responseStream.close();
            } finally {
                // Runs on both success and failure; the stream may already be closed above, and
                // the connection is always disconnected.
                if (postStream != null) {
                    try {
                        postStream.close();
                    } catch (IOException closeEx) {
                        Log.d(TAG, "close OutputStream error: " + closeEx.getMessage());
                    }
                }
                httpConnection.disconnect();
            }

            // Reached only when the exchange completes without an exception, so one success wipes
            // all stored errors.
            ApplicationSettings.Instance().clearConnectionErrors();

        } catch (Exception e) {
            // Each failure is stored as the URL, " -- " and the exception message.
            ApplicationSettings.Instance().addConnectionError(url + " -- " + e.getMessage());
            e.printStackTrace();
        }

        return res;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("task", "task finished");

        if (listener != null) {
            // Runs on the UI thread with the result of doInBackground. It does not run after
            // cancel(true), which is why the timeout paths call the listener themselves.
            listener.onTaskResponse(reqType, result, extra);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    /**
     * Reads UTF-8 text 1024 chars at a time until end of stream. A null stream gives "", any read
     * error is rethrown as an IOException that doInBackground catches, and the stream is closed in
     * every case.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (Exception ex) {
                Log.d(TAG, "convertStreamToString error: " + ex.getMessage());
                throw new IOException("convertStreamToString error", ex);
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
}
