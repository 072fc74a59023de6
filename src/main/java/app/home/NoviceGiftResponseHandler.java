/*
 * Handles the reply that tells whether the novice coupon was received, storing the answer on the
 * activity before notifying its messageHandler. Code 200 sets couponReceived from "data" and posts
 * what=200; code 401 and other codes post what=401 and what=500 with the reply's message text.
 * Transport failures post what=404 and an exception while reading posts what=500, each with a
 * fixed message string.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.XinshouLibaoActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class NoviceGiftResponseHandler extends JsonHttpResponseHandler {
    public final XinshouLibaoActivity activity;

    public NoviceGiftResponseHandler(XinshouLibaoActivity activity) {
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
                // optBoolean gives false when "data" is absent or cannot be read as a boolean, so
                // such a reply leaves couponReceived false.
                activity.couponReceived = response.optBoolean("data");
                // The field is set before the message is posted, so whatever handles what=200
                // reads the new value.
                Message message = Message.obtain();
                message.what = 200;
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
