/*
 * Reports the outcome of an HTTP request to the activity's handler with one Message per callback,
 * and reads no payload on success. A body with code 200 sends what 200 and code 401 sends 401 with
 * the server's message. Any other code, or an exception, sends 500. Both failure overloads send
 * 404 with a fixed text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.MessageXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MessageXiangqingResponseHandler extends JsonHttpResponseHandler {
	public final MessageXiangqingActivity activity;

	public MessageXiangqingResponseHandler(MessageXiangqingActivity activity) {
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
			// A missing code reads as 0 through optInt, so that reply lands in the 500 branch with
			// an empty message from optString.
			if (response.optInt("code") == 200) {
				Message message = Message.obtain();
				message.what = 200;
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

	/**
	 * Failure whose body parsed as JSON. errorResponse is not read, and the result matches the
	 * other overload.
	 */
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
