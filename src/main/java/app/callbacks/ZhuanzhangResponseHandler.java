/*
 * Appends the strings of a JSON array reply to the activity's contactPhones and reports the
 * outcome to its handler. Code 200 adds every element and sends what 200, and code 401 sends 401
 * with the server message. Other codes and exceptions send 500, and transport failures send 404
 * with a fixed text.
 */
package app.callbacks;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.ZhuanzhangActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanzhangResponseHandler extends JsonHttpResponseHandler {
	public final ZhuanzhangActivity activity;

	public ZhuanzhangResponseHandler(ZhuanzhangActivity activity) {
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
			// A reply without code reads as 0 and goes to the 500 branch with optString's empty
			// message.
			if (response.optInt("code") == 200) {
				JSONArray data = response.optJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						// optString(i) turns each element into text, so a number such as 123 is
						// added as "123". contactPhones is not cleared here, so repeated replies
						// accumulate.
						activity.contactPhones.add(data.optString(i));
					}
				}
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
