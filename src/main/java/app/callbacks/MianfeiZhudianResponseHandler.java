/*
 * Turns the JSON results of an async HTTP call into Android Message objects posted to the
 * activity's handler, so the activity reacts on that handler's thread. On success it sets the
 * activity's canProceed flag from "data", then posts what=202. Server codes 401 and others forward
 * the response's "message" text. Failures and exceptions post a fixed text as 404 or 500.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.MianfeiZhudianActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MianfeiZhudianResponseHandler extends JsonHttpResponseHandler {
    /**
     * Each callback dereferences activity.handler, so it must be set before the request completes.
     */
    public final MianfeiZhudianActivity activity;

    public MianfeiZhudianResponseHandler(MianfeiZhudianActivity activity) {
        this.activity = activity;
    }

    // 请求失败时，回调此方法
    @Override
    public void onFailure(int statusCode, Header[] headers, String throwable, Throwable errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    // 请求数据成功时
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        try {
            // optInt yields 0 when "code" is absent, which falls through to the 500 branch.
            if (response.optInt("code") == 200) {
                // The flag is written before sending, so the handler sees it when handling 202; a
                // missing or non-boolean "data" gives false.
                activity.canProceed = response.optBoolean("data");
                Message message = Message.obtain();
                message.what = 202;
                activity.handler.sendMessage(message);
            } else if (response.optInt("code") == 401) {
                String message1 = response.optString("message");
                Message message = Message.obtain();
                message.what = 401;
                message.obj = message1;
                activity.handler.sendMessage(message);
            } else {
                String message1 = response.optString("message");
                Message message = Message.obtain();
                message.what = 500;
                message.obj = message1;
                activity.handler.sendMessage(message);
            }


        } catch (Exception e) {
            // Runtime errors, such as a null response, are reported like a server error, as 500.
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            activity.handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * This overload handles failures whose body parsed as JSON, while the String overload above
     * handles others; both post 404.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

}
