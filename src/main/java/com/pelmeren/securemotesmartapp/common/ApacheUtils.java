/*
 * Static helpers with no shared state of their own. Logging goes either to logcat through
 * printDebugLog or to the app's log file through SecuRemoteSmartApp. The request and response
 * loggers serialize web service objects as XML with Simple XML's Persister. checkParam reports a
 * missing request value both to the log file and to the user.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.BuildConfig;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

import org.simpleframework.xml.core.Persister;

import java.io.Closeable;
import java.io.FileWriter;

/**
 * Shared helpers: build switches, logging, network check, toasts, request parameter checks and a
 * few string and array helpers.
 */
public class ApacheUtils {

    /**
     * Build switches. The values are those of a release build for the live server.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean WEB_SERVICE_DEBUG = false;
    public static final boolean IS_LIVE = true;
    public static final boolean IS_LAB = false;
    public static final boolean isPlayStoreRelease = true;
    public static final boolean isFirmwareTestPurpose = false;

    /**
     * Log switches. With these values web calls write one line each to the log file, and the
     * extra, location and device information logs are off.
     */
    public static final boolean isAllowShowExtraLog = false;
    public static final boolean isShowLocationLog = false;
    public static final boolean isShowSRDeviceInfoLog = false;
    public static final boolean isAllowSingleLineLogForWebAPI = true;

    private static final String TAG = "SecuRemoteSmart";

    /**
     * Writes to logcat at the given priority (Log.VERBOSE ... Log.ERROR), in debug builds only.
     */
    public static void printDebugLog(int priority, String message) {
        if (DEBUG) {
            // String.valueOf logs a null message as the text "null" instead of passing null to
            // Log.println.
            Log.println(priority, TAG, String.valueOf(message));
        }
    }

    /**
     * Appends the serialized web service request to the log file.
     */
    public static void webRequestLogPrint(Object request) {
        writeXmlToLogFile("WS Request", request);
    }

    /**
     * Appends the serialized web service response to the log file.
     */
    public static void webResponseLogPrint(Object response) {
        writeXmlToLogFile("WS Response", response);
    }

    private static void writeXmlToLogFile(String title, Object object) {
        String logFilePath = SecuRemoteSmartApp.getLogFilePath();
        // Nothing is written when there is no object, when the app's storage permission flag is
        // off, or when the log file path is null or blank.
        if (object == null || !SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow
                || logFilePath == null || logFilePath.trim().length() == 0) {
            return;
        }
        // The order is header line, then the XML, then a newline, each written separately to the
        // same file.
        SecuRemoteSmartApp.writeToFile(logFilePath, "ApacheUtils", title);
        FileWriter writer = null;
        try {
            // Opened in append mode so earlier log entries are kept.
            writer = new FileWriter(logFilePath, true);
            // Persister writes the object as XML; a serialization or I/O failure is reported only
            // to logcat, and the newline below is still written.
            new Persister().write(object, writer);
        } catch (Exception e) {
            printDebugLog(Log.WARN, title + " not logged: " + e.getMessage());
        } finally {
            closeStream(writer);
        }
        SecuRemoteSmartApp.writeNewLineToFile(logFilePath);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // Requires a connected network, so one that is still connecting counts as unavailable; a
        // missing ConnectivityManager also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the toast on the main thread, so services and callbacks may call it too.
     */
    public static void showToast(final Context context, final String message, final int duration) {
        if (context == null || message == null) {
            return;
        }
        // Calls from any thread but the main one are posted to the main looper, since a toast
        // needs a Looper thread to show.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    /**
     * Checks a value before it goes into a request. A null or blank value is logged, the user is
     * told which one is missing, and false is returned so that the request is not sent.
     */
    public static boolean checkParam(String paramName, Object value, Context context) {
        // A value counts when its toString, trimmed, is not empty: an Integer 0 passes as "0",
        // while "  " or null fails.
        if (value != null && value.toString().trim().length() > 0) {
            return true;
        }
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "ApacheUtils", "Request not sent, missing: " + paramName);
        if (context != null) {
            // The string resource is formatted with paramName, so the toast names the missing
            // value.
            showToast(context, context.getString(R.string.validatelogin_param_missing, paramName), Toast.LENGTH_LONG);
        }
        return false;
    }

    public static String getRequestId() {
        return Utils.getRequestId();
    }

    public static String encodeBase64password(String password) {
        return Utils.encodeBase64pass(password);
    }

    public static int dp2px(int dp, Context context) {
        return Utils.dp2px(dp, context);
    }

    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors while closing are ignored, so this can be called from finally blocks
                // without throwing.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Upper-cases the first character of each word. Words are split at the given delimiters, or
     * at whitespace when delimiters is null.
     */
    public static String capFirstCharOfWord(String str, char[] delimiters) {
        if (str == null || str.length() == 0) {
            return str;
        }
        StringBuilder builder = new StringBuilder(str.length());
        boolean capitalizeNext = true;
        // Only the first character of each word changes and the rest are kept as they are: "hello
        // world-wide" with null delimiters gives "Hello World-wide", and with ' ' and '-' it gives
        // "Hello World-Wide".
        for (char ch : str.toCharArray()) {
            if (isDelimiter(ch, delimiters)) {
                capitalizeNext = true;
                builder.append(ch);
            } else if (capitalizeNext) {
                capitalizeNext = false;
                // Title case rather than upper case; the two differ only for a few combined
                // letters.
                builder.append(Character.toTitleCase(ch));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    private static boolean isDelimiter(char ch, char[] delimiters) {
        // An empty delimiter array matches nothing, so only the string's first character is
        // capitalized.
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }

    public static boolean validateEmailAddress(String emailAddress) {
        // matches requires the whole string to fit the pattern, so leading or trailing spaces make
        // it fail.
        return emailAddress != null && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    /**
     * Reverses the array in place; null is ignored.
     */
    public static void reverse(byte[] array) {
        if (array == null) {
            return;
        }
        // Swaps from both ends toward the middle: [1, 2, 3] becomes [3, 2, 1], and the middle
        // element of an odd-length array stays put.
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            byte tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    /**
     * Returns the bytes from startIndex (inclusive) to endIndex (exclusive), with both indexes
     * kept inside the array; an empty array when nothing is left, null for a null array.
     */
    public static byte[] subarray(byte[] array, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        startIndex = Math.max(startIndex, 0);
        endIndex = Math.min(endIndex, array.length);
        // With length 5, indexes -2 and 10 are clamped to 0 and 5 and all five bytes are copied;
        // indexes 4 and 2 give size -2 and an empty array.
        int size = endIndex - startIndex;
        if (size <= 0) {
            return new byte[0];
        }
        byte[] sub = new byte[size];
        System.arraycopy(array, startIndex, sub, 0, size);
        return sub;
    }
}
