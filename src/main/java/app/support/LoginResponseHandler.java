package app.support;

import android.os.Handler;

import com.solraro.demo.LoginActivity;

import common.base.util.AppUtils;

import org.json.JSONObject;

/**
 * Reply of the login request. Code 200 stores the token in AppUtils.token and the mobile in
 * activity.mobile, then posts 200 to activity.handler; any other code posts 500 with the server
 * message, and a transport failure posts 404 with the fixed notice text.
 */
public class LoginResponseHandler extends EnvelopeResponseHandler {
    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity activity) {
        super(false);
        this.activity = activity;
    }

    @Override
    protected Handler handler() {
        return activity.handler;
    }

    @Override
    protected int ok(JSONObject response) {
        // Set before the 200 message, since that branch saves AppUtils.token and mobile.
        JSONObject data = response.optJSONObject("data");
        AppUtils.token = data.optString("token");
        activity.mobile = data.optString("mobile");
        return 200;
    }
}
