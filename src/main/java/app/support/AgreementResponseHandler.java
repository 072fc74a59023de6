package app.support;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.RegisterActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Reply of the agreement request. Code 200 stores data (the agreement address) in
 * activity.protocolUrl and posts 203, which only hides the loading box; any other code posts 500
 * with the server message, and a transport failure posts 404 with the fixed notice text.
 */
public class AgreementResponseHandler extends JsonHttpResponseHandler {
    public final RegisterActivity activity;

    public AgreementResponseHandler(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (response.optInt("code") == 200) {
                activity.protocolUrl = response.optString("data");
                Message message = Message.obtain();
                message.what = 203;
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
