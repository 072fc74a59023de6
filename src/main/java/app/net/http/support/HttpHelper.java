package app.net.http.support;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Request and view helpers shared by the screens: clients, params with the token header, URL
 * builders, and the text of input fields.
 */
public class HttpHelper {

    public static AsyncHttpClient createClient() {
        return new AsyncHttpClient();
    }

    /** Adds the header to the client and returns fresh params for the request. */
    public static RequestParams createParams(AsyncHttpClient client, String name, String value) {
        client.addHeader(name, value);
        return new RequestParams();
    }

    /** Adds the header to the client and starts the request URL. */
    public static StringBuilder buildUrl(AsyncHttpClient client, String name, String value, String url) {
        client.addHeader(name, value);
        return new StringBuilder(url);
    }

    /** Adds the param and starts the request URL. */
    public static StringBuilder buildUrl(RequestParams params, String key, String value, String url) {
        params.add(key, value);
        return new StringBuilder(url);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Puts key = builder + value into the params and starts the next link with next. */
    public static StringBuilder appendParam(StringBuilder builder, int value, RequestParams params, String key, String next) {
        appendLastParam(builder, value, params, key);
        return new StringBuilder(next);
    }

    public static void appendLastParam(StringBuilder builder, int value, RequestParams params, String key) {
        builder.append(value);
        params.put(key, builder.toString());
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    public static void addText(EditText editText, RequestParams params, String key) {
        params.put(key, editText.getText().toString());
    }

    public static void appendText(EditText editText, StringBuilder builder) {
        builder.append(editText.getText().toString());
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }
}
