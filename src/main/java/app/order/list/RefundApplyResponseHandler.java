/*
 * Handles the JSON answer of a request made for ShenqingTuikuan2Activity. On code 200 it copies
 * apply, fee, refund and cancelTip from data into the activity's fields, reformats the three
 * amounts and posts a message with what 200 to the activity's handler. Other codes post 401 or 500
 * with the server's message, and transport failures post 404 with a fixed text.
 */
package app.order.list;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.order.ShenqingTuikuan2Activity;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class RefundApplyResponseHandler extends JsonHttpResponseHandler {
    public final ShenqingTuikuan2Activity activity;
    
    public RefundApplyResponseHandler(ShenqingTuikuan2Activity activity){
        this.activity=activity;
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
        super.onFailure(statusCode, headers, responseString, throwable);
        Message message=Message.obtain();
        message.what=404;
        message.obj="哎呀，请求超时啦，稍后再试试吧";
        this.activity.handler.sendMessage(message);
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response){
        try{
            if (response.optInt("code")==200){
                JSONObject json=response.optJSONObject("data");
                this.activity.refundAmount=json.optString("apply");
                this.activity.lateFee=json.optString("fee");
                this.activity.actualRefund=json.optString("refund");
                this.activity.cancelTip=json.optString("cancelTip");
                // 退款价格格式化
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                // Parsing and then formatting with the pattern 0.00 gives exactly two decimals:
                // "12.5" becomes "12.50" and "3" becomes "3.00". cancelTip is kept as received. An
                // empty or non-numeric amount throws, which sends 500 while the raw strings
                // assigned above stay in the fields.
                this.activity.refundAmount=decimalFormat.format(decimalFormat.parse(this.activity.refundAmount));
                this.activity.lateFee=decimalFormat.format(decimalFormat.parse(this.activity.lateFee));
                this.activity.actualRefund=decimalFormat.format(decimalFormat.parse(this.activity.actualRefund));
                Message message=Message.obtain();
                message.what=200;
                this.activity.handler.sendMessage(message);
            }else{
                if (response.optInt("code")==401){
                    String messageStr=response.optString("message");
                    Message message=Message.obtain();
                    message.what=401;
                    message.obj=messageStr;
                    this.activity.handler.sendMessage(message);
                }else{
                    String messageStr=response.optString("message");
                    Message message=Message.obtain();
                    message.what=500;
                    message.obj=messageStr;
                    this.activity.handler.sendMessage(message);
                }
            }
        }catch (Exception e){
            // Also reached when data is absent, because the optString calls on a null json throw.
            // In that case the fixed text is sent under 500, not 404.
            Message message=Message.obtain();
            message.what=500;
            message.obj="哎呀，请求超时啦，稍后再试试吧";
            this.activity.handler.sendMessage(message);
            e.printStackTrace();
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message=Message.obtain();
        message.what=404;
        message.obj="哎呀，请求超时啦，稍后再试试吧";
        this.activity.handler.sendMessage(message);
    }
}
