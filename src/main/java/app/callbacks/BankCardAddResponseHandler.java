/*
 * Turns the JSON reply of an HTTP request into one Message for the activity's messageHandler per
 * callback, and on success also builds the activity's supportedBank text from the returned list. A
 * body with code 200 sends what 202 and code 401 sends 401 with the server message. Any other
 * code, or an exception while reading, sends 500. Both failure overloads send 404 with a fixed
 * text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.YinhangkaTianjiaActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardAddResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Screen whose supportedBank field is written and whose messageHandler receives every result.
	 */
	public final YinhangkaTianjiaActivity activity;

	public BankCardAddResponseHandler(YinhangkaTianjiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		Message message = Message.obtain();
		message.what = 404;
		message.obj = "哎呀，请求超时啦，稍后再试试吧";
		activity.messageHandler.sendMessage(message);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		try {
			// optInt gives 0 when code is absent, so such a reply falls through to the 500 branch
			// with the empty string that optString returns for a missing message.
			if (response.optInt("code") == 200) {
				JSONArray array = response.optJSONArray("data");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						// Names are joined with "、", so entries A, B and C give "A、B、C". An empty
						// or absent array leaves supportedBank as it was. A non-object entry makes
						// optJSONObject return null, so the next call throws into the catch.
						if (i == 0) {
							activity.supportedBank = object.optString("name");
						} else {
							activity.supportedBank += "、"
									+ object.optString("name");
						}
					}
				}
				Message message = Message.obtain();
				message.what = 202;
				activity.messageHandler.sendMessage(message);
			} else {
				if (response.optInt("code") == 401) {
					String errorMessage = response.optString("message");
					Message message = Message.obtain();
					message.what = 401;
					message.obj = errorMessage;
					activity.messageHandler.sendMessage(message);
				} else {
					String errorMessage = response.optString("message");
					Message message = Message.obtain();
					message.what = 500;
					message.obj = errorMessage;
					activity.messageHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			Message message = Message.obtain();
			message.what = 500;
			message.obj = "哎呀，请求超时啦，稍后再试试吧";
			activity.messageHandler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * Failure whose body parsed as JSON. errorResponse is not read, and the result matches the
	 * string overload.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		Message message = Message.obtain();
		message.what = 404;
		message.obj = "哎呀，请求超时啦，稍后再试试吧";
		activity.messageHandler.sendMessage(message);
	}

}
