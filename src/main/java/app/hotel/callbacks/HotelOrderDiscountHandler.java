/*
 * Reads two discount rates from the reply to the order-submission screen's request and posts the
 * outcome to the activity's handler. On code 200 it stores consumeDiscount in discountA and
 * couponDiscount in discountB, then posts what 200. Other codes post 401 or 500 with the server's
 * message, and transport failures post 404 with a fixed timeout text. Both fields are written
 * before the 200 message is sent, so code handling that message sees the new values.
 */
package app.hotel.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.hotel.TijiaoDingdan2Activity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class HotelOrderDiscountHandler extends JsonHttpResponseHandler {
    public final TijiaoDingdan2Activity activity;

    public HotelOrderDiscountHandler(final TijiaoDingdan2Activity activity) {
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
    public void onSuccess(int statusCode, Header[] headers, JSONObject rootObject) {
        try {
            // optInt gives 0 for a missing or non-numeric code, which falls through to the 500
            // branch.
            if (rootObject.optInt("code") == 200) {
                // If "data" or "levelVo" is absent, optJSONObject returns null and the chained
                // call throws, so the catch posts 500 and discountB keeps its earlier value. A
                // rate missing inside levelVo reads as 0 without any error.
                activity.discountA = rootObject.optJSONObject("data").optJSONObject("levelVo").optInt("consumeDiscount");
                activity.discountB = rootObject.optJSONObject("data").optJSONObject("levelVo").optInt("couponDiscount");

                Message message = Message.obtain();
                // This handler signals success with what 200, where the bank list and check-in
                // handlers use 201.
                message.what = 200;
                activity.handler.sendMessage(message);
            } else if (rootObject.optInt("code") == 401) {
                String msg = rootObject.optString("message");
                Message message = Message.obtain();
                message.what = 401;
                message.obj = msg;
                activity.handler.sendMessage(message);
            } else {
                String msg = rootObject.optString("message");
                Message message = Message.obtain();
                message.what = 500;
                message.obj = msg;
                activity.handler.sendMessage(message);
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
        // Posts the same 404 message as the string-body overload, so the activity cannot tell the
        // two kinds of failure apart.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }
}
