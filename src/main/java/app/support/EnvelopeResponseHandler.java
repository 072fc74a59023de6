package app.support;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * The reply shape the handlers of this package share. Code 200 is read by ok, which returns the
 * message code to post; 401 posts 401 with the server message where the owner handles it, any
 * other code 500 with that message. A reply that cannot be read posts 500 and a transport failure
 * 404, both with the fixed notice text. Messages go to the owner's handler, read when they are sent.
 */
public abstract class EnvelopeResponseHandler extends JsonHttpResponseHandler {
    private static final String TIMEOUT = "哎呀，请求超时啦，稍后再试试吧";
    private final boolean posts401;

    protected EnvelopeResponseHandler(boolean posts401) {
        this.posts401 = posts401;
    }

    /** The owner's handler. */
    protected abstract Handler handler();

    /** Reads a code-200 reply and returns the message code to post; a missing "data" throws. */
    protected abstract int ok(JSONObject response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            int code = response.optInt("code");
            if (code == 200) {
                post(ok(response), null);
            } else {
                post(code == 401 && posts401 ? 401 : 500, response.optString("message"));
            }
        } catch (Exception e) {
            post(500, TIMEOUT);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
        post(404, TIMEOUT);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        post(404, TIMEOUT);
    }

    private void post(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler().sendMessage(message);
    }
}
