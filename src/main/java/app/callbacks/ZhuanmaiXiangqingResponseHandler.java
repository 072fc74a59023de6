/*
 * Collects key/value rows from an HTTP JSON reply into the activity's items list, using BankCard
 * as the row holder, and reports to the activity's handler. Code 200 appends the rows and sends
 * what 200, and code 401 sends 401 with the server message. Other codes and exceptions send 500,
 * and transport failures send 404 with a fixed text.
 */
package app.callbacks;

import android.os.Message;

import app.entity.BankCard;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.mine.ZhuanmaiXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanmaiXiangqingResponseHandler extends JsonHttpResponseHandler {
	public final ZhuanmaiXiangqingActivity activity;

	public ZhuanmaiXiangqingResponseHandler(ZhuanmaiXiangqingActivity activity) {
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
				JSONObject data = response.optJSONObject("data");
				// A missing data object makes this line throw, so the reply ends in the catch's
				// 500. A missing list only skips the loop.
				JSONArray list = data.optJSONArray("list");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.optJSONObject(i);
						BankCard item = new BankCard();
						// Missing key or value fields become empty strings.
						item.key = object.optString("key");
						item.value = object.optString("value");
						// items is not cleared first, so each successful reply appends to what the
						// list already holds. A reply with two entries adds two rows after any
						// earlier ones.
						activity.items.add(item);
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
