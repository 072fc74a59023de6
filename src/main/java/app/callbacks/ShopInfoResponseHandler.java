/*
 * Stores the url field of a successful reply as ShangjiaRuzhuActivity.licenseUrl and posts 200 to
 * the activity's handler. 401 and other codes post 401 or 500 carrying the reply's message text.
 * Exceptions post 500 and both request-failure overloads post 404, each with a fixed Chinese text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.ShangjiaRuzhuActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ShopInfoResponseHandler extends JsonHttpResponseHandler {
    public final ShangjiaRuzhuActivity activity;

    public ShopInfoResponseHandler(ShangjiaRuzhuActivity activity) {
        this.activity = activity;
    }

    /**
     * Error status with a JSON body; it is reported as 404, like the plain-text overload.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,Throwable arg3, JSONObject response)
    {
        super.onFailure(statusCode,headers, arg3,response);
        Message message = Message.obtain();
        message.what=404;
        message.obj="哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
        try {
            // optInt returns 0 when code is absent or not numeric, so such a reply falls to the
            // 500 branch.
            if(response.optInt("code")==200)
            {
                // A missing data object makes the next line throw NullPointerException, which is
                // caught as 500 with licenseUrl left unchanged.
                JSONObject data=response.optJSONObject("data");
                activity.licenseUrl=data.optString("url");
                // licenseUrl is assigned before this message is queued, so it is in place when the
                // 200 is handled.
                Message message = Message.obtain();
                message.what=200;
                activity.handler.sendMessage(message);
            }
            else if(response.optInt("code")==401)
            {
                String message=response.optString("message");
                Message message2 = Message.obtain();
                message2.what=401;
                message2.obj=message;
                activity.handler.sendMessage(message2);
            }
            else
            {
                String message=response.optString("message");
                Message message2 = Message.obtain();
                message2.what=500;
                message2.obj=message;
                activity.handler.sendMessage(message2);
            }
        }
        catch(Exception e) {
            Message message = Message.obtain();
            message.what=500;
            message.obj="哎呀，请求超时啦，稍后再试试吧";
            activity.handler.sendMessage(message);
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers,String str, Throwable arg3)
    {
        super.onFailure(statusCode, headers,str, arg3);
        Message message = Message.obtain();
        message.what=404;
        message.obj="哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }
}
