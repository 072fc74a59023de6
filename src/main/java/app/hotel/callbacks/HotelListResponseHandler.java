/*
 * Handles the region list response for HotelActivity. A body with code 200 refills six parallel
 * lists from data.recommend and data.list, then calls loadRegion. Otherwise it posts a Message to
 * the activity's handler: what=404 for transport failures, what=500 with the server message for
 * other codes, and what=500 with a fixed text when parsing throws.
 */
package app.hotel.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.hotel.HotelActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelListResponseHandler extends JsonHttpResponseHandler {

    /**
     * The activity whose lists are rewritten in place and whose handler receives the error
     * messages.
     */
    public final HotelActivity activity;

    public HotelListResponseHandler(HotelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // what=404 marks a request that failed without a usable JSON reply.
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // The body's code field, not the HTTP status, decides success; a missing code reads as
            // 0.
            if (response.optInt("code") == 200) {
                // Clearing first makes a repeated request replace the data rather than add to it.
                // Lists filled together must stay the same length because they are matched by
                // index.
                activity.regionIds.clear();
                activity.regionShortNames.clear();
                activity.ids.clear();
                activity.shortNames.clear();
                activity.firstLetters.clear();
                activity.cityShortNames.clear();
                JSONObject data = response.optJSONObject("data");
                JSONArray recommendArray = data.optJSONArray("recommend");
                // Without a recommend array, regionIds and regionShortNames simply stay empty.
                if (recommendArray != null) {
                    for (int i = 0; i < recommendArray.length(); ++i) {
                        JSONObject object = recommendArray.optJSONObject(i);
                        activity.regionIds.add(object.optString("id"));
                        activity.regionShortNames.add(object.optString("shortName"));
                    }
                }
                JSONArray listArray = data.optJSONArray("list");
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); ++i) {
                        // A non-object element gives null here and throws on the next line, which
                        // leads to the catch.
                        JSONObject object = listArray.optJSONObject(i);
                        // Example: three list objects add three values to each of ids, shortNames,
                        // firstLetters and cityShortNames, so index 2 in every list is the third
                        // object.
                        activity.ids.add(object.optString("id"));
                        activity.shortNames.add(object.optString("shortName"));
                        activity.firstLetters.add(object.optString("first"));
                        activity.cityShortNames.add(object.optString("name"));
                    }
                }
                // Runs only after both arrays are parsed, so loadRegion sees the finished lists.
                activity.loadRegion();
            } else {
                String errorMessage = response.optString("message");
                Message message = Message.obtain();
                message.what = 500;
                message.obj = errorMessage;
                activity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            // A null data object or a bad element ends here as what=500 with the fixed text. The
            // lists may already be cleared or partly filled.
            Message message = Message.obtain();
            message.what = 500;
            message.obj = "哎呀，请求超时啦，稍后再试试吧";
            activity.handler.sendMessage(message);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }
}
