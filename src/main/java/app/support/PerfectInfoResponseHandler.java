package app.support;

import android.os.Handler;

import com.solraro.demo.PerfectActivity;

import org.json.JSONObject;

/**
 * Reply of the real-name check. Code 200 posts 200, which opens the pay-password step; 401 posts
 * 401 and any other code 500, both with the server message; a transport failure posts 404 with
 * the fixed notice text.
 */
public class PerfectInfoResponseHandler extends EnvelopeResponseHandler {
    public final PerfectActivity activity;

    public PerfectInfoResponseHandler(PerfectActivity activity) {
        super(true);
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
