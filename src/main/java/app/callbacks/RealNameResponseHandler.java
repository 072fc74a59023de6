/*
 * Checks whether the user behind ShangjiaRuzhu2Activity has a real name on record. A 200 reply
 * stores data.realName on the activity and then posts 201 or 202 to its handler, while 401 and
 * other codes post 401 or 500 with the reply's message text. Exceptions post 500 and both
 * request-failure overloads post 404, each with a fixed Chinese text. realName is set before
 * either message is sent, so whoever receives it can read the value.
 */
package app.callbacks;

import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.ShangjiaRuzhu2Activity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RealNameResponseHandler extends JsonHttpResponseHandler {
    public final ShangjiaRuzhu2Activity activity;

    public RealNameResponseHandler(ShangjiaRuzhu2Activity activity) {
        this.activity = activity;
    }


    /**
     * Error status with a JSON body; it is reported as 404, just like the plain-text overload at
     * the end.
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
            int code=response.optInt("code");

            if(code==200)
            {
                // optJSONObject returns null when data is missing. The next line then throws
                // NullPointerException, which is caught below as 500, and realName keeps its old
                // value.
                JSONObject data=response.optJSONObject("data");
                // optString yields an empty string for a missing key, so a reply without realName
                // goes down the 201 path.
                activity.realName =data.optString("realName");

                // 201: no real name on record yet, 202: real name present
                Message message;
                if(TextUtils.isEmpty(activity.realName))
                {
                    message = Message.obtain();
                    message.what =201;
                    activity.handler.sendMessage(message);
                }
                else
                {
                    message = Message.obtain();
                    message.what=202;
                    activity.handler.sendMessage(message);
                }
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
