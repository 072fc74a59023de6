/*
 * Fills HomeSousuoActivity.hotWords from a JSON array and signals the activity's messageHandler.
 * It sends what 200 after adding the words. A non-200 code or a parse error sends what 500, with
 * the server message or a fixed timeout text. Either HTTP failure overload sends what 404.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.home.HomeSousuoActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResponseHandler extends JsonHttpResponseHandler {
  public final HomeSousuoActivity activity;

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    try {
      // hotWords is never cleared here, so each successful response appends to the list. For
      // example, two responses of 3 words each leave 6 entries.
      if (response.optInt("code") == 200) {
        JSONArray jsonArr = response.optJSONArray("data");
        if (null != jsonArr) {
          for (int i = 0; i < jsonArr.length(); i++) {
            // optString gives each element's string form, so entries that are numbers are stored
            // as text.
            activity.hotWords.add(jsonArr.optString(i));
          }
        }
        // The message is sent only after the loop, so the handler sees every word from this
        // response.
        Message message = Message.obtain();
        message.what = 200;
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
    // The parent handles the failure first, then the activity gets what 404 with the timeout text.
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

  public SearchResponseHandler(HomeSousuoActivity activity) {
    super();
    this.activity = activity;
  }
}
