/*
 * Sends a GET with Volley and turns the JSON reply into an object of the given class with Gson.
 * Volley calls parseNetworkResponse off the main thread: it decodes the body bytes, deserializes
 * them and turns every failure into a ParseError. Only a successful parse reaches deliverResponse,
 * which passes the object to the listener. The caller's headers are sent when given, or Volley's
 * defaults when not.
 */
package verdant.blueechidna.prototype.Utility;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley GET whose JSON reply is parsed with Gson into an instance of the given class. A reply
 * that does not parse reaches the error listener as a ParseError.
 */
public class GsonGetRequest<T> extends Request<T> {

    /**
     * A plain Gson with no type adapters registered, so every field uses Gson's default mapping.
     */
    private final Gson mGson = new Gson();
    private final Class<T> mClass;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;

    /**
     * headers may be null, which sends Volley's default headers.
     */
    public GsonGetRequest(String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mClass = clazz;
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A caller's map replaces Volley's default headers completely; the two are not merged.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only with the non-null result of a successful parse, on its delivery
        // thread, which is the main thread by default.
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the Content-Type header, or with
            // Volley's default charset when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T result = mGson.fromJson(json, mClass);
            // Gson returns null for an empty body or the literal null, so that case is reported as
            // an error instead of delivering a null object.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            // The cache entry is built from the response headers, so Volley's cache can answer a
            // later request for the same URL.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both catch blocks end the request through the error listener; nothing is delivered
            // to mListener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
