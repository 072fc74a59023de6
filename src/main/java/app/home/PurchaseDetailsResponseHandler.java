/*
 * Copies a purchasable item's details from the server reply into fields of
 * PurchaseDetailsActivity, then tells its handler. Code 200 copies keys of the "data" object into
 * activity fields and posts what=200; code 401 posts what=401 and other codes what=500 with the
 * reply's message text. Transport failures post what=404 and a thrown exception what=500, each
 * with a fixed message string. Every field is written before the message is sent, so the handler
 * sees the full set.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.PurchaseDetailsActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PurchaseDetailsResponseHandler extends JsonHttpResponseHandler {
    public final PurchaseDetailsActivity activity;

    public PurchaseDetailsResponseHandler(PurchaseDetailsActivity activity) {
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
            if (response.optInt("code") == 200) {
                // optJSONObject returns null when "data" is missing or not an object; the next
                // line then throws NullPointerException, which the catch turns into what=500,
                // leaving every activity field unchanged.
                JSONObject jsonObject = response.optJSONObject("data");
                // Absent keys fall back to defaults: optString gives "", optInt 0 and optDouble
                // NaN, so a missing "bonus" puts NaN in rateValue instead of raising an error.
                activity.agreementUrl = jsonObject.optString("agreementUrl");
                activity.rateValue = jsonObject.optDouble("bonus");
                activity.profit = jsonObject.optString("bonusType");
                activity.totalShares = jsonObject.optInt("count");
                activity.qualification = jsonObject.optString("guarantee");
                activity.bidId = jsonObject.optString("id");
                activity.sharePrice = jsonObject.optString("money");
                activity.months = jsonObject.optInt("month");
                activity.title = jsonObject.optString("name");
                activity.extraInfo = jsonObject.optString("projectCode");
                activity.description = jsonObject.optString("remark");
                activity.soldShares = jsonObject.optInt("saleCount");
                activity.maxPerPurchase = jsonObject.optInt("singleCount");
                activity.category = jsonObject.optString("type");
                // Read with optInt, so a fractional yearRate such as 5.5 is truncated to 5.
                activity.yearRate = jsonObject.optInt("yearRate");
                Message message = Message.obtain();
                message.what = 200;
                activity.handler.sendMessage(message);

            } else if (response.optInt("code") == 401) {
                String message = response.optString("message");
                Message msg = Message.obtain();
                msg.what = 401;
                msg.obj = message;
                activity.handler.sendMessage(msg);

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
