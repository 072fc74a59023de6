package app.support;

import android.os.Handler;

import com.solraro.demo.ShimingYanzhengActivity;

import org.json.JSONObject;

/**
 * Reply of the user request. Code 200 stores data.realName and data.idcard in activity.userName
 * and activity.idCard, then posts 200; 401 posts 401 and any other code 500, both with the server
 * message; a transport failure posts 404 with the fixed notice text.
 */
public class UserInfoCallback extends EnvelopeResponseHandler {
    public final ShimingYanzhengActivity activity;

    public UserInfoCallback(ShimingYanzhengActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    protected Handler handler() {
        return activity.handler;
    }

    @Override
    protected int ok(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        activity.userName = data.optString("realName");
        activity.idCard = data.optString("idcard");
        return 200;
    }
}
