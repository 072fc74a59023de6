package shared.app.core.callback;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.QuerenDingdanActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.app.core.model.OrderItem;

/**
 * Rebuilds activity.orderItems from the pay type list in "data" and signals 200 to
 * messageHandler. 401 and other codes carry the server message, and transport failures send 404.
 */
public class PayTypeResponseHandler extends JsonHttpResponseHandler {
    public final QuerenDingdanActivity activity;

    public PayTypeResponseHandler(QuerenDingdanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            int code = response.optInt("code");
            if (code == 200) {
                // Cleared only on code 200, so an error keeps the previous pay types.
                activity.orderItems.clear();
                JSONArray array = response.optJSONArray("data");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.optJSONObject(i);
                        OrderItem item = new OrderItem();
                        item.imageUrl = data.optString("imgUrl");
                        item.name = data.optString("name");
                        item.balance = data.optString("money");
                        item.payType = data.optString("type");
                        item.remark = data.optString("bankId");
                        activity.orderItems.add(item);
                    }
                }
                Message message = Message.obtain();
                message.what = 200;
                activity.messageHandler.sendMessage(message);
            } else if (code == 401) {
                Message message = Message.obtain();
                message.what = 401;
                message.obj = response.optString("message");
                activity.messageHandler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 500;
                message.obj = response.optString("message");
                activity.messageHandler.sendMessage(message);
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

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }
}
