/*
 * Rebuilds TixianActivity's bankCardsList from the reply to a bank card request and reports each
 * outcome to the activity's handler as a Message whose what field names it. A 200 code refills the
 * list and then posts 200, while 401 and every other code post 401 or 500 carrying the reply's
 * message text. A thrown exception posts 500, and both request-failure overloads post 404, each
 * with the same fixed Chinese text as obj. The list is complete before the 200 message goes out.
 */
package app.callbacks;

import android.os.Message;

import app.entity.BankCard;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.TixianActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListResponseHandler extends JsonHttpResponseHandler {
    public final TixianActivity activity;

    public BankListResponseHandler(TixianActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the server answers with an error status and a JSON body; it is handled exactly
     * like the plain-text failure further down.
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
                // Clearing first makes a 200 reply replace the list rather than add to it. A reply
                // without a data array still posts 200 and leaves the list empty.
                activity.bankCardsList.clear();
                JSONArray array=response.optJSONArray("data");
                if(array!=null)
                {
                    for(int i=0;i<array.length();i++)
                    {
                        // optJSONObject gives null for an element that is not an object. The next
                        // line then throws NullPointerException, which ends in the 500 branch with
                        // the list partly filled.
                        JSONObject data=array.optJSONObject(i);
                        BankCard card=new BankCard();
                        card.background=data.optString("background");
                        card.icon=data.optString("icon");
                        card.branch=data.optString("branch");
                        card.cardType=data.optString("cardType");
                        card.accountNo=data.optString("accountNo");
                        card.singleLimit=data.optString("singleLimit");
                        card.dayLimit=data.optString("dayLimit");
                        card.id=data.optString("id");
                        activity.bankCardsList.add(card);
                    }
                }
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
