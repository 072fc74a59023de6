/*
 * Handles the reply to the gift-claim request and turns it into a Message for the activity's
 * messageHandler. Code 200 posts what=201 with no payload; code 401 posts what=401 and any other
 * code what=500, both carrying the reply's message text. Transport failures post what=404 and a
 * thrown exception posts what=500, each with a fixed message string.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.XinshouLibaoActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class NoviceGiftClaimResponseHandler extends JsonHttpResponseHandler {
    public final XinshouLibaoActivity activity;

    public NoviceGiftClaimResponseHandler(XinshouLibaoActivity activity) {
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
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (response.optInt("code") == 200) {
                Message message = Message.obtain();
                // what=201 differs from the 200 that NoviceGiftResponseHandler posts to the same
                // messageHandler, which keeps the two replies distinguishable there.
                message.what = 201;
                activity.messageHandler.sendMessage(message);

            } else if (response.optInt("code") == 401) {
                String message = response.optString("message");
                Message msg = Message.obtain();
                msg.what = 401;
                msg.obj = message;
                activity.messageHandler.sendMessage(msg);

            } else {
                String message = response.optString("message");
                Message msg = Message.obtain();
                msg.what = 500;
                msg.obj = message;
                activity.messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception while reading the reply, such as from a null response, is reported
            // like a server error instead of leaving the callback.
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            activity.messageHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }
}
