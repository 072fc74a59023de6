/*
 * Fetches member and coupon discount rates for the TijiaoDingdanActivity order screen and reports
 * through its messageHandler. On server code 200 it stores consumeDiscount in memberDiscount and
 * couponDiscount in hotelCardDiscount, then posts what 200. Code 401 posts 401 and any other code
 * posts 500, each with the server's message, while transport failures post 404 with a fixed text.
 * Apart from the field and handler names, it follows the same steps as HotelOrderDiscountHandler.
 */
package app.hotel.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.hotel.TijiaoDingdanActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class OrderDiscountHandler extends JsonHttpResponseHandler {
    public final TijiaoDingdanActivity activity;

    public OrderDiscountHandler(final TijiaoDingdanActivity activity) {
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
            // A missing or non-numeric "code" reads as 0 through optInt and takes the 500 branch.
            if (rootObject.optInt("code") == 200) {
                // A missing "data" or "levelVo" object makes this chain throw before either field
                // is written, and the catch then posts 500. A missing rate key simply reads as 0.
                activity.memberDiscount = rootObject.optJSONObject("data").optJSONObject("levelVo").optInt("consumeDiscount");
                // The server's "couponDiscount" is stored in this activity's hotelCardDiscount field.
                activity.hotelCardDiscount = rootObject.optJSONObject("data").optJSONObject("levelVo").optInt("couponDiscount");

                Message message = Message.obtain();
                message.what = 200;
                // Both fields are set before this message is sent, so the handler sees the new
                // values when it processes what 200.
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
            // Any exception posts the fixed timeout text as what 500, rather than a message from
            // the server.
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            activity.messageHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Runs when the error body parsed as JSON and posts the same 404 message as the
        // string-body overload.
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }
}
