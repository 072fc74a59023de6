/*
 * Loads the user's bank cards for ChongzhiActivity. On code 200 it replaces activity.bankCards
 * with one BankCard per element of the data array and sends what 200. Code 401 sends what 401 and
 * any other code sends what 500, each with the server message. Exceptions send what 500 with a
 * fixed timeout text, and both HTTP failure overloads send what 404 after the parent's handling.
 */
package app.home;

import android.os.Message;

import app.entity.BankCard;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.ChongzhiActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeResponseHandler extends JsonHttpResponseHandler {
  public final ChongzhiActivity activity;

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    try {
      if (response.optInt("code") == 200) {
        // The list is cleared before parsing so a reload replaces it. If parsing throws midway,
        // the list holds only the cards read so far and the activity gets what 500.
        activity.bankCards.clear();
        JSONArray data = response.optJSONArray("data");
        // If data is missing or not an array, the response still counts as success: the list stays
        // empty and what 200 is sent.
        if (data != null) {
          for (int k = 0; k < data.length(); k++) {
            // optJSONObject returns null for an element that isn't an object, so the next line
            // throws and the catch ends the whole load.
            JSONObject strJson = data.optJSONObject(k);
            String background = strJson.optString("background");
            String icon = strJson.optString("icon");
            String branch = strJson.optString("branch");
            String cardType = strJson.optString("cardType");
            String accountNo = strJson.optString("accountNo");
            String singleLimit = strJson.optString("singleLimit");
            String dayLimit = strJson.optString("dayLimit");
            // For an absent key, optString returns its default text instead of null, so no string
            // field of the BankCard is null.
            String id = strJson.optString("id");

            BankCard bankCard = new BankCard();
            bankCard.background = background;
            bankCard.icon = icon;
            bankCard.branch = branch;
            bankCard.cardType = cardType;
            bankCard.accountNo = accountNo;
            bankCard.singleLimit = singleLimit;
            bankCard.dayLimit = dayLimit;
            bankCard.id = id;
            activity.bankCards.add(bankCard);
          }
        }
        Message message = Message.obtain();
        message.what = 200;
        activity.messageHandler.sendMessage(message);
      } else if (response.optInt("code") == 401) {
        String cause = response.optString("message");
        Message message = Message.obtain();
        message.what = 401;
        message.obj = cause;
        activity.messageHandler.sendMessage(message);
      } else {
        String cause = response.optString("message");
        Message message = Message.obtain();
        message.what = 500;
        message.obj = cause;
        activity.messageHandler.sendMessage(message);
      }

    } catch (Exception e) {
      Message message = Message.obtain();
      message.what = 500;
      message.obj = "哎呀，请求超时啦，稍后再试试吧";
      activity.messageHandler.sendMessage(message);
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(
      int statusCode, Header[] headers, String responseString, Throwable throwable) {
    super.onFailure(statusCode, headers, responseString, throwable);
    Message message = Message.obtain();
    message.what = 404;
    message.obj = "哎呀，请求超时啦，稍后再试试吧";
    activity.messageHandler.sendMessage(message);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    super.onFailure(statusCode, headers, throwable, response);
    Message message = Message.obtain();
    message.what = 404;
    message.obj = "哎呀，请求超时啦，稍后再试试吧";
    activity.messageHandler.sendMessage(message);
  }

  public RechargeResponseHandler(ChongzhiActivity activity) {
    super();
    this.activity = activity;
  }
}
