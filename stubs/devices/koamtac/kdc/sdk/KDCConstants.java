// Stand-in for the KOAMTAC KDC SDK's KDCConstants: the connection states and the delimiter choices the app uses.
package koamtac.kdc.sdk;

public final class KDCConstants {
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_LOST = 3;
    public static final int CONNECTION_STATE_FAILED = 4;

    public enum DataDelimiter { SEMICOLON }

    public enum RecordDelimiter { CRnLF }
}
