/*
 * Reads one data object from an HTTP JSON reply into four activity string fields and signals the
 * activity's handler. Code 200 fills the fields and then sends what 200, and code 401 sends 401
 * with the server message. Other codes and exceptions send 500, and transport failures send 404
 * with a fixed text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.MianfeiZhudian2Activity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MianfeiZhudian2ResponseHandler extends JsonHttpResponseHandler {
	public final MianfeiZhudian2Activity activity;

	public MianfeiZhudian2ResponseHandler(MianfeiZhudian2Activity activity) {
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
				// A missing data object leaves obj null, so the next line throws and the catch
				// sends 500 instead of 200. Missing keys inside data become empty strings.
				JSONObject obj = response.optJSONObject("data");
				activity.exchangeCode = obj.optString("code");
				activity.exchanged = obj.optString("isExchange");
				activity.startDate = obj.optString("startTime");
				activity.endDate = obj.optString("endTime");
				// The fields are written before the message is queued, so handling of what 200
				// sees the new values.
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
	 * A JSON error body is handled like the string overload, and errorResponse is ignored.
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
