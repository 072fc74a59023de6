/*
 * Turns the check-in request's JSON reply into Messages for the activity's messageHandler. Server
 * code 200 posts what 201, and other codes post 401 or 500 with the server's message. Both failure
 * overloads post 404 with a fixed timeout text. The class keeps only the activity reference and no
 * state of its own.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.HuiyuanQiandaoActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class CheckInResponseHandler extends JsonHttpResponseHandler {
    public final HuiyuanQiandaoActivity activity;

    public CheckInResponseHandler(final HuiyuanQiandaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject rootObject) {
        try {
            // A missing or non-numeric "code" reads as 0 through optInt and goes to the 500
            // branch.
            if (rootObject.optInt("code") == 200) {
                Message message = Message.obtain();
                // The success message carries no obj, so what 201 arrives without any text.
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
            // An exception here is only printed. No Message is posted, so the activity receives
            // nothing for this reply.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Runs when the failure body parsed as JSON and posts the same 404 message as the
        // string-body overload.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }
}
