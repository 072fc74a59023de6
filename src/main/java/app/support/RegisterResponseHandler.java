package app.support;

import android.os.Handler;

import com.solraro.demo.RegisterActivity;

import org.json.JSONObject;

/**
 * Reply of the registration request. Code 200 posts 200 to activity.handler, which then logs in
 * with the same phone and password; any other code posts 500 with the server message, and a
 * transport failure posts 404 with the fixed notice text.
 */
public class RegisterResponseHandler extends EnvelopeResponseHandler {
    public final RegisterActivity activity;

    public RegisterResponseHandler(RegisterActivity activity) {
        super(false);
        this.activity = activity;
    }

    @Override
    protected Handler handler() {
        return activity.handler;
    }

    @Override
    protected int ok(JSONObject response) {
        return 200;
    }
}
