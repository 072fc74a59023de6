/*
 * Fills the activity's two parallel type lists from an HTTP JSON reply and reports to its handler
 * with one Message per callback. Code 200 sends what 201, and code 401 passes the server message
 * with what 401. Other codes and exceptions send 500, and both failure overloads send 404 with a
 * fixed text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.KeyongMingxiActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyongMingxiResponseHandler extends JsonHttpResponseHandler {
	public final KeyongMingxiActivity activity;

	public KeyongMingxiResponseHandler(KeyongMingxiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = 404;
		message.obj = "哎呀，请求超时啦，稍后再试试吧";
		activity.handler.sendMessage(message);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		try {
			if (response.optInt("code") == 200) {
				// Both lists are cleared together, and each step fills them from the same entry,
				// so index i of indexList and typeNames describes one type.
				// KeyongMingxiSelectClickListener reads both lists through one shared index.
				activity.indexList.clear();
				activity.typeNames.clear();
				JSONArray data = response.optJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.length(); ++i) {
						JSONObject object = data.optJSONObject(i);
						// optInt gives 0 for a missing type and optString gives "" for a missing
						// name, so the two lists stay the same length.
						activity.indexList.add(object.optInt("type"));
						activity.typeNames.add(object.optString("name"));
					}
				}
				Message message = Message.obtain();
				message.what = 201;
				activity.handler.sendMessage(message);
			} else {
				if (response.optInt("code") == 401) {
					String errorMessage = response.optString("message");
					Message message = Message.obtain();
					message.what = 401;
					message.obj = errorMessage;
					activity.handler.sendMessage(message);
				} else {
					String errorMessage = response.optString("message");
					Message message = Message.obtain();
					message.what = 500;
					message.obj = errorMessage;
					activity.handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			Message message = Message.obtain();
			message.what = 500;
			message.obj = "哎呀，请求超时啦，稍后再试试吧";
			activity.handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		Message message = Message.obtain();
		message.what = 404;
		message.obj = "哎呀，请求超时啦，稍后再试试吧";
		activity.handler.sendMessage(message);
	}

}
