package app.support;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;

import common.base.util.AppUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Reply of the login request. Code 200 stores the token in AppUtils.token and the mobile in
 * activity.mobile, then posts 200 to activity.handler; any other code posts 500 with the server
 * message, and a transport failure posts 404 with the fixed notice text.
 */
public class LoginResponseHandler extends JsonHttpResponseHandler {
    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (response.optInt("code") == 200) {
                // A missing "data" object throws here and is reported by the catch as 500.
                JSONObject data = response.optJSONObject("data");
                // Set before the 200 message, since that branch saves AppUtils.token and mobile.
                AppUtils.token = data.optString("token");
                activity.mobile = data.optString("mobile");
                Message message = Message.obtain();
                message.what = 200;
                activity.handler.sendMessage(message);
            } else {
                String msg = response.optString("message");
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
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }
}
