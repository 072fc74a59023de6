package app.star.ui;

import android.os.Handler;
import android.text.TextUtils;

import app.support.EnvelopeResponseHandler;

import org.json.JSONObject;

/**
 * Handles the user record that StarFragment.checkLogin asks for before a purchase. Each callback
 * ends by sending one message to fragment.handler: 202 when the user has no real name (the
 * real-name prompt), 203 when a real name is present (the payment screen), 401 for an expired
 * login, 500 for any other code or a parse error and 404 for a failed request.
 */
public class UserInfoHandler extends EnvelopeResponseHandler {

    public final StarFragment fragment;

    public UserInfoHandler(StarFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    protected Handler handler() {
        return fragment.handler;
    }

    @Override
    protected int ok(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        return TextUtils.isEmpty(data.optString("realName")) ? 202 : 203;
    }
}
