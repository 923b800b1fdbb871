/*
 * A thin wrapper over android.util.Log that prefixes every tag with TAG and gates each level
 * behind a constant switch, all of which are currently true. Every method is synchronized on the
 * class, so concurrent log calls from different threads run one at a time.
 */
package tr.gov.sylevo.tasimacilik.utility;

public final class Log {

    /**
     * The trailing space separates the prefix from a caller tag: with tag "MyFirebaseMsgService",
     * the logged tag becomes "eybis-uy MyFirebaseMsgService".
     */
    private static final String TAG = "eybis-uy ";

    private static final boolean WTF = true;
    private static final boolean ERROR = true;
    private static final boolean INFO = true;
    private static final boolean WARNING = true;
    private static final boolean VERBOSE = true;
    private static final boolean DEBUG = true;

    private Log() {
    }

    public static synchronized void wtf(String message) {
        if (WTF) {
            android.util.Log.wtf(TAG, message);
        }
    }

    public static synchronized void e(String message) {
        if (ERROR) {
            android.util.Log.e(TAG, message);
        }
    }

    public static synchronized void e(String tag, String message) {
        if (ERROR) {
            android.util.Log.e(TAG + tag, message);
        }
    }

    public static synchronized void e(String tag, String message, Exception ex) {
        if (ERROR) {
            // Only ex.toString(), the exception class and message, is appended; the stack trace is
            // not logged, and a null ex throws.
            android.util.Log.e(TAG + tag, message + " " + ex.toString());
        }
    }

    public static synchronized void w(String message) {
        if (WARNING) {
            android.util.Log.w(TAG, message);
        }
    }

    public static synchronized void i(String message) {
        if (INFO) {
            android.util.Log.i(TAG, message);
        }
    }

    public static synchronized void i(String tag, String message) {
        if (INFO) {
            android.util.Log.i(TAG + tag, message);
        }
    }

    public static synchronized void d(String tag, String message) {
        if (DEBUG) {
            android.util.Log.d(TAG + tag, message);
        }
    }

    public static synchronized void d(String message) {
        if (DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }
}
