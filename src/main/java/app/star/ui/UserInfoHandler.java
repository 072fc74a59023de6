package app.star.ui;

import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handles the user record that StarFragment.checkLogin asks for before a purchase. Each callback
 * ends by sending one message to fragment.handler: 202 when the user has no real name (the
 * real-name prompt), 203 when a real name is present (the payment screen), 401 for an expired
 * login, 500 for any other code or a parse error and 404 for a failed request.
 */
public class UserInfoHandler extends JsonHttpResponseHandler {

    public final StarFragment fragment;

    public UserInfoHandler(StarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            int code = response.optInt("code");
            if (code == 200) {
                JSONObject data = response.optJSONObject("data");
                Message message = Message.obtain();
                if (TextUtils.isEmpty(data.optString("realName"))) {
                    message.what = 202;
                } else {
                    message.what = 203;
                }
                fragment.handler.sendMessage(message);
            } else if (code == 401) {
                Message message = Message.obtain();
                message.what = 401;
                message.obj = response.optString("message");
                fragment.handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 500;
                message.obj = response.optString("message");
                fragment.handler.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            fragment.handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        fragment.handler.sendMessage(message);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        fragment.handler.sendMessage(message);
    }
}
