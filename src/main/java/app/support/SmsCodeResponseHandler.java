package app.support;

import android.os.Handler;

import com.solraro.demo.RegisterActivity;

import org.json.JSONObject;

/**
 * Reply of the registration SMS code request. Code 200 posts 201, which starts the 60 s resend
 * countdown; any other code posts 500 with the server message, and a transport failure posts 404
 * with the fixed notice text.
 */
public class SmsCodeResponseHandler extends EnvelopeResponseHandler {
    public final RegisterActivity activity;

    public SmsCodeResponseHandler(RegisterActivity activity) {
        super(false);
        this.activity = activity;
    }

    @Override
    protected Handler handler() {
        return activity.handler;
    }

    @Override
    protected int ok(JSONObject response) {
        return 201;
    }
}
