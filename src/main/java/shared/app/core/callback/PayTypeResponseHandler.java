package shared.app.core.callback;

import android.os.Handler;

import app.support.EnvelopeResponseHandler;

import com.solraro.demo.home.QuerenDingdanActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.app.core.model.OrderItem;

/**
 * Rebuilds activity.orderItems from the pay type list in "data" and signals 200 to
 * messageHandler. 401 and other codes carry the server message, and transport failures send 404.
 */
public class PayTypeResponseHandler extends EnvelopeResponseHandler {
    public final QuerenDingdanActivity activity;

    public PayTypeResponseHandler(QuerenDingdanActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    protected Handler handler() {
        return activity.messageHandler;
    }

    @Override
    protected int ok(JSONObject response) {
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
        return 200;
    }
}
