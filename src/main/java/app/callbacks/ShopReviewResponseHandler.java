/*
 * Fills ShangjiaShenheActivity's merchant fields from a successful reply and posts 200 to its
 * handler. Reply keys map to differently named fields: contact to personName, name to companyName,
 * regionStr to businessAddress, tel to phone, bankAccount to accountNumber and businessLicense to
 * imageUrl. 401 and other codes post 401 or 500 with the reply's message. Exceptions post 500 and
 * both request-failure overloads post 404 with a fixed Chinese text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.ShangjiaShenheActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ShopReviewResponseHandler extends JsonHttpResponseHandler {
    public final ShangjiaShenheActivity activity;

    public ShopReviewResponseHandler(ShangjiaShenheActivity activity) {
        this.activity=activity;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        try {
            if(response.optInt("code")==200)
            {
                // If data is missing, the first optString call throws NullPointerException before
                // any field changes, and the catch posts 500.
                JSONObject data=response.optJSONObject("data");
                // optString returns an empty string for an absent key, so a field missing from the
                // reply overwrites the activity's earlier value with "".
                activity.personName=data.optString("contact");
                activity.companyName=data.optString("name");
                activity.businessAddress=data.optString("regionStr");
                activity.address=data.optString("address");
                activity.phone=data.optString("tel");
                activity.email=data.optString("email");
                activity.startTime=data.optString("businessStart");
                activity.endTime=data.optString("businessEend");
                activity.bankName=data.optString("bankName");
                activity.accountNumber =data.optString("bankAccount");
                activity.imageUrl=data.optString("businessLicense");

                // All eleven fields are set before this message is queued.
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
        catch(Exception e)
        {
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


    /**
     * Error status with a JSON body; it is posted as 404, like the plain-text overload above.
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
}
