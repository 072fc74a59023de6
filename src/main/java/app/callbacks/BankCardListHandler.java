/*
 * Receives the JSON reply that lists banks, joins their names into the activity's bankName and
 * reports the outcome to the activity's messageHandler as a Message. The what codes are 201 for
 * success, 401 or 500 with the server's message for other codes, and 404 for transport failures.
 * Both failure overloads post the same fixed text, and so does the parse-error path, which uses
 * what 500.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.YinhangkaActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardListHandler extends JsonHttpResponseHandler {
    public final YinhangkaActivity activity;

    public BankCardListHandler(final YinhangkaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Message.obtain takes a Message from the platform's pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject rootObject) {
        try {
            // optInt returns 0 when "code" is missing or not numeric, so such a reply lands in the
            // final else branch as what 500.
            if (rootObject.optInt("code") == 200) {
                JSONArray array = rootObject.optJSONArray("data");
                // With no "data" array, bankName keeps its previous value and 201 is still posted.
                // An empty array has the same effect.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject returns null for a non-object entry; the next line then
                        // throws and the catch posts what 500.
                        JSONObject object = array.optJSONObject(i);
                        // Index 0 overwrites bankName, so names from an earlier load are dropped,
                        // and later entries append after "、". For example, entries A, B and C give
                        // "A、B、C".
                        if (i == 0) {
                            activity.bankName = object.optString("name");
                        } else {
                            activity.bankName += "、" + object.optString("name");
                        }
                    }
                }
                Message message = Message.obtain();
                message.what = 201;
                activity.messageHandler.sendMessage(message);
            } else if (rootObject.optInt("code") == 401) {
                String msg = rootObject.optString("message");
                Message message = Message.obtain();
                message.what = 401;
                message.obj = msg;
                activity.messageHandler.sendMessage(message);
            } else {
                String msg = rootObject.optString("message");
                Message message = Message.obtain();
                message.what = 500;
                message.obj = msg;
                activity.messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // The catch posts 500 with the fixed timeout text, unlike the server-code branch,
            // which forwards the server's own message.
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            activity.messageHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // This overload runs when the failure body parsed as JSON; its Message is identical to the
        // string-body overload's.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }
}
