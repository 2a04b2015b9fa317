// Stand-in for android.net.http.AndroidHttpClient (removed from the platform): only its type is used, by an unused field.
package android.net.http;

public final class AndroidHttpClient {
}
