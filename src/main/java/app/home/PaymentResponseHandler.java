/*
 * Handles the payee-lookup response for FukuanActivity. On code 200 it stores data.name in
 * shopName and sends what 200. Other codes send what 500 with the server message, and exceptions
 * send what 500 with a fixed timeout text. Both HTTP failure overloads call the parent first and
 * then send what 404 with the same timeout text.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.FukuanActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handles the payee lookup and reports to handler with what 200, 500 or 404.
 */
public class PaymentResponseHandler extends JsonHttpResponseHandler {
  public final FukuanActivity activity;

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    try {
      if (response.optInt("code") == 200) {
        JSONObject data = response.optJSONObject("data");
        // shopName is set before what 200 is sent so the handler reads the new value. A missing
        // data object throws here and becomes 500.
        activity.shopName = data.optString("name");

        // The success message carries no obj; the handler gets the name from activity.shopName
        // instead.
        Message message = Message.obtain();
        message.what = 200;
        activity.handler.sendMessage(message);
      } else {
        // The server's message text is passed as obj so the handler can show it.
        String cause = response.optString("message");
        Message message = Message.obtain();
        message.what = 500;
        message.obj = cause;
        activity.handler.sendMessage(message);
      }

    } catch (Exception e) {
      // Any exception in parsing, including a missing data object, ends here.
      Message message = Message.obtain();
      message.what = 500;
      message.obj = "哎呀，请求超时啦，稍后再试试吧";
      activity.handler.sendMessage(message);
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(
      int statusCode, Header[] headers, String responseString, Throwable throwable) {
    // Both failure overloads behave the same way, so a transport error produces what 404 whichever
    // one the library calls.
    super.onFailure(statusCode, headers, responseString, throwable);
    Message message = Message.obtain();
    message.what = 404;
    message.obj = "哎呀，请求超时啦，稍后再试试吧";
    activity.handler.sendMessage(message);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    super.onFailure(statusCode, headers, throwable, response);
    Message message = Message.obtain();
    message.what = 404;
    message.obj = "哎呀，请求超时啦，稍后再试试吧";
    activity.handler.sendMessage(message);
  }

  public PaymentResponseHandler(FukuanActivity activity) {
    super();
    this.activity = activity;
  }
}
