/*
 * Returns a tapped history keyword to the caller of the search screen: puts it in the result
 * intent as keyWord, records it again through pushHistory, then finishes the activity.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.home.MeishiSousuoActivity;

import java.util.ArrayList;

public class SearchHistoryClick implements View.OnClickListener {
    public final MeishiSousuoActivity activity;
    public final ArrayList keywords;
    public final int position;

    public SearchHistoryClick(MeishiSousuoActivity activity, ArrayList keywords, int position) {
        this.activity = activity;
        this.keywords = keywords;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // The raw ArrayList needs a String cast; position must be in range and the entry a String,
        // or get or the cast throws.
        intent.putExtra("keyWord", (String) keywords.get(position));
        activity.setResult(1, intent);
        MeishiSousuoActivity.pushHistory(activity, (String) keywords.get(position));
        activity.finish();
    }
}
