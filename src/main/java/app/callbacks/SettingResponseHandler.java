/*
 * Reports the outcome of a settings request to SettingActivity's messageHandler without reading
 * any reply data. A 200 code posts 201 with no obj, and 401 and other codes post 401 or 500 with
 * the reply's message text. Exceptions post 500 and both request-failure overloads post 404, each
 * with a fixed Chinese text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.SettingActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SettingResponseHandler extends JsonHttpResponseHandler {
    public final SettingActivity activity;

    public SettingResponseHandler(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Error status with a JSON body; it is handled the same way as the plain-text failure below.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,Throwable arg3, JSONObject response)
    {
        super.onFailure(statusCode,headers, arg3,response);
        Message message = Message.obtain();
        message.what=404;
        message.obj="哎呀，请求超时啦，稍后再试试吧";
        activity.messageHandler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
        try
        {
            int code=response.optInt("code");
            if(code==200)
            {
                Message message = Message.obtain();
                // Success goes out as 201, not the 200 used by the other handlers in this package,
                // and it carries no text.
                message.what=201;
                activity.messageHandler.sendMessage(message);
            }
            else if(response.optInt("code")==401)
            {
                String message=response.optString("message");
                Message message2 = Message.obtain();
                message2.what=401;
                message2.obj=message;
                activity.messageHandler.sendMessage(message2);
            }
            else
            {
                String message=response.optString("message");
                Message message2 = Message.obtain();
                message2.what=500;
                message2.obj=message;
                activity.messageHandler.sendMessage(message2);
            }
        }
        catch(Exception e)
        {
            Message message = Message.obtain();
            message.what=500;
            message.obj="哎呀，请求超时啦，稍后再试试吧";
            activity.messageHandler.sendMessage(message);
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
        activity.messageHandler.sendMessage(message);
    }
}
