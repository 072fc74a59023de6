/*
 * Parses the region-list response for HomeFragment. On code 200 it clears six host lists, fills
 * regionIds and regionShortNames from data.recommend, fills the four lists regionIdList,
 * regionShortNameList, firstLetterList and cityNames from data.list, and then calls
 * matchCurrentCity. Any other code, or an exception, becomes a what 500 Message on the host's
 * messageHandler, carrying the server message or a fixed timeout text. Both HTTP failure overloads
 * send what 404.
 */
package app.home;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantListHandler extends JsonHttpResponseHandler {
  public final HomeFragment host;

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    try {
      if (response.optInt("code") == 200) {
        // The lists are cleared before parsing, so a repeated request replaces the entries instead
        // of appending them. If parsing throws midway, the lists stay partly filled.
        host.regionIds.clear();
        host.regionShortNames.clear();
        host.regionIdList.clear();
        host.regionShortNameList.clear();
        host.firstLetterList.clear();
        host.cityNames.clear();
        JSONObject data = response.optJSONObject("data");
        // A missing data object makes this line throw, and the catch turns that into what 500.
        JSONArray recommendArray = data.optJSONArray("recommend");
        if (null != recommendArray) {
          for (int i = 0; i < recommendArray.length(); i++) {
            JSONObject jsonObject = recommendArray.optJSONObject(i);
            host.regionIds.add(jsonObject.optString("id"));
            host.regionShortNames.add(jsonObject.optString("shortName"));
          }
        }

        JSONArray array = data.optJSONArray("list");
        if (null != array) {
          // Each element adds exactly one entry to each of the four lists, so index i refers to
          // the same city in all of them.
          for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            host.regionIdList.add(jsonObject.optString("id"));
            host.regionShortNameList.add(jsonObject.optString("shortName"));
            host.firstLetterList.add(jsonObject.optString("first"));
            host.cityNames.add(jsonObject.optString("name"));
          }
        }
        // This runs only after both arrays are loaded, so it sees the complete new lists.
        host.matchCurrentCity();
      } else {
        String cause = response.optString("message");
        Message message = Message.obtain();
        message.what = 500;
        message.obj = cause;
        host.messageHandler.sendMessage(message);
      }
    } catch (Exception e) {
      Message message = Message.obtain();
      message.what = 500;
      message.obj = "哎呀，请求超时啦，稍后再试试吧";
      host.messageHandler.sendMessage(message);
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(
      int statusCode, Header[] headers, String responseString, Throwable throwable) {
    // The parent handles the failure first, then the host gets what 404 with the timeout text.
    super.onFailure(statusCode, headers, responseString, throwable);
    Message message = Message.obtain();
    message.what = 404;
    message.obj = "哎呀，请求超时啦，稍后再试试吧";
    host.messageHandler.sendMessage(message);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
    super.onFailure(statusCode, headers, throwable, response);
    Message message = Message.obtain();
    message.what = 404;
    message.obj = "哎呀，请求超时啦，稍后再试试吧";
    host.messageHandler.sendMessage(message);
  }

  public MerchantListHandler(HomeFragment host) {
    super();
    this.host = host;
  }
}
