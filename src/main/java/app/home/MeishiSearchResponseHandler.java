/*
 * Receives the reply to the hot-word request and reports the outcome to the search activity by
 * posting a Message to its handler. Code 200 appends each entry of the "data" array to the
 * activity's hotWords list, then posts what=200; any other code posts what=500 with the reply's
 * message text. Transport failures post what=404 with a fixed message string, and an exception
 * while reading posts what=500 with that same string.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.MeishiSousuoActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeishiSearchResponseHandler extends JsonHttpResponseHandler {
    public final MeishiSousuoActivity activity;

    public MeishiSearchResponseHandler(MeishiSousuoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // optInt gives 0 when "code" is absent or not a number, so such a reply takes the else
            // branch and is reported as what=500.
            if (response.optInt("code") == 200) {
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String value = array.optString(i);
                        // Entries are appended without clearing hotWords first, so a second
                        // successful reply adds to the words already there.
                        activity.hotWords.add(value);
                    }
                }
                Message message = Message.obtain();
                message.what = 200;
                activity.handler.sendMessage(message);

            } else {
                String message = response.optString("message");
                Message msg = Message.obtain();
                msg.what = 500;
                msg.obj = message;
                activity.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            activity.handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }
}
