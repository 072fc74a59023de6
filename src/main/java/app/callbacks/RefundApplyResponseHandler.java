/*
 * Loads refund figures for ShenqingTuikuanActivity. A 200 reply copies apply, fee, refund and
 * cancelTip from data into the activity, rewrites the three amounts to two decimals and posts 200
 * to the activity's handler; 401 and other codes post 401 or 500 with the reply's message.
 * Exceptions post 500 and request failures post 404, both with a fixed Chinese text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.ShenqingTuikuanActivity;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class RefundApplyResponseHandler extends JsonHttpResponseHandler {
    public final ShenqingTuikuanActivity activity;

    public RefundApplyResponseHandler(ShenqingTuikuanActivity activity) {
        this.activity=activity;
    }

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
                JSONObject data=response.optJSONObject("data");
                // The raw strings are stored first and overwritten below once reformatted;
                // cancelTip is kept as sent.
                activity.refundAmount=data.optString("apply");
                activity.overdueFee=data.optString("fee");
                activity.actualRefund=data.optString("refund");
                activity.cancelTip=data.optString("cancelTip");
                // normalise the amounts to two decimal places
                DecimalFormat df=new DecimalFormat("0.00");
                // parse throws ParseException on a string with no leading number, such as the
                // empty string optString gives for a missing key. That ends in the 500 branch, and
                // any amounts after the failing one stay unformatted.
                activity.refundAmount=df.format(df.parse(activity.refundAmount));
                activity.overdueFee=df.format(df.parse(activity.overdueFee));
                activity.actualRefund=df.format(df.parse(activity.actualRefund));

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
