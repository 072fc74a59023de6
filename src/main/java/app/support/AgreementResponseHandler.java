package app.support;

import android.os.Handler;

import com.solraro.demo.RegisterActivity;

import org.json.JSONObject;

/**
 * Reply of the agreement request. Code 200 stores data (the agreement address) in
 * activity.protocolUrl and posts 203, which only hides the loading box; any other code posts 500
 * with the server message, and a transport failure posts 404 with the fixed notice text.
 */
public class AgreementResponseHandler extends EnvelopeResponseHandler {
    public final RegisterActivity activity;

    public AgreementResponseHandler(RegisterActivity activity) {
        super(false);
        this.activity = activity;
    }

    @Override
    protected Handler handler() {
        return activity.handler;
    }

    @Override
    protected int ok(JSONObject response) {
        activity.protocolUrl = response.optString("data");
        return 203;
    }
}
