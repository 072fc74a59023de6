/*
 * Reads the user info response for HotelXiangqingActivity and reports the outcome only as Message
 * objects on the activity's handler. A code 200 body sends what=205 or 206 depending on whether
 * data.realName is empty. Code 401 and all other codes pass the server message on as what=401 or
 * what=500. Transport failures send what=404, and parse exceptions send what=500 with a fixed
 * text.
 */
package app.hotel.callbacks;

import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.hotel.HotelXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class HotelDetailResponseHandler extends JsonHttpResponseHandler {

    /**
     * Only this activity's handler is used; nothing else on the activity is changed.
     */
    public final HotelXiangqingActivity activity;

    public HotelDetailResponseHandler(HotelXiangqingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // what=404 marks a request that failed before a usable JSON body came back.
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (response.optInt("code") == 200) {
                // A missing data object throws on the next line, and the catch turns that into
                // what=500.
                JSONObject dataObj = response.optJSONObject("data");
                // 205: no real name set for the user, 206: real name present
                if (TextUtils.isEmpty(dataObj.optString("realName"))) {
                    Message message = Message.obtain();
                    message.what = 205;
                    activity.handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 206;
                    activity.handler.sendMessage(message);
                }
            } else {
                // 401 gets its own message code so the handler can tell it apart from other server
                // errors; both carry the server message.
                if (response.optInt("code") == 401) {
                    String error = response.optString("message");
                    Message message = Message.obtain();
                    message.what = 401;
                    message.obj = error;
                    activity.handler.sendMessage(message);
                } else {
                    String error = response.optString("message");
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = error;
                    activity.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading the body ends here as what=500 with the fixed
            // text.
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
