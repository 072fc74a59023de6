/*
 * Handles the region list response for HotelFragment. A body with code 200 refills the fragment's
 * parallel region lists from data.recommend and data.list, then calls resolveRegion. Every other
 * outcome becomes a Message on the fragment's handler. Transport failures send what=404, any other
 * code sends what=500 with the server message, and parse exceptions send what=500 with a fixed
 * text.
 */
package app.hotel.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListResponseHandler extends JsonHttpResponseHandler {

    /**
     * The fragment whose lists are rewritten in place and whose handler receives every error
     * message.
     */
    public final HotelFragment activity;

    public GroupListResponseHandler(HotelFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Message.obtain takes a pooled Message; what=404 marks a request that failed without a
        // usable JSON reply.
        Message message = Message.obtain();
        message.what = 404;
        message.obj = "哎呀，请求超时啦，稍后再试试吧";
        activity.handler.sendMessage(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // Success is decided by the body's code field, not the HTTP status; a missing code
            // reads as 0 and takes the error branch.
            if (response.optInt("code") == 200) {
                // All six lists are cleared first so a repeated request replaces the data instead
                // of appending. Entries are matched by index, so each group of lists must stay the
                // same length.
                activity.regionNames.clear();
                activity.regionShortNames.clear();
                activity.regionIds.clear();
                activity.regionCityNames.clear();
                activity.regionFirstNames.clear();
                activity.cityNames.clear();

                JSONObject data = response.optJSONObject("data");

                // Parse recommended regions
                JSONArray recommendArray = data.optJSONArray("recommend");
                // A missing recommend array just leaves the recommended lists empty.
                if (recommendArray != null) {
                    for (int i = 0; i < recommendArray.length(); ++i) {
                        JSONObject obj = recommendArray.optJSONObject(i);
                        // optString gives a default value instead of throwing, so each recommended
                        // object adds exactly one value to both lists and keeps them aligned.
                        activity.regionNames.add(obj.optString("id"));
                        activity.regionShortNames.add(obj.optString("shortName"));
                    }
                }

                // Parse list of regions
                JSONArray listArray = data.optJSONArray("list");
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); ++i) {
                        JSONObject obj = listArray.optJSONObject(i);
                        // Example: a list of two objects adds two values to each of regionIds,
                        // regionCityNames, regionFirstNames and cityNames, so position 1 in every
                        // list describes the second object.
                        activity.regionIds.add(obj.optString("id"));
                        activity.regionCityNames.add(obj.optString("shortName"));
                        activity.regionFirstNames.add(obj.optString("first"));
                        activity.cityNames.add(obj.optString("name"));
                    }
                }

                // Runs only after both arrays are parsed, so resolveRegion sees the complete new
                // data.
                activity.resolveRegion();
            } else {
                // The server's message goes to the handler as message.obj for display.
                String error = response.optString("message");
                Message message = Message.obtain();
                message.what = 500;
                message.obj = error;
                activity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            // A null data object or a non-object array element throws, and ends up here as
            // what=500 with the fixed text. Lists may already have been cleared by then.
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
