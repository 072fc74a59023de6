/*
 * Opens the second search screen for a tapped result, passing its name as keyWord plus the
 * activity's listType, and saves the keyword to history unless it is null or empty.
 */
package app.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.HomeSousuo2Activity;
import com.solraro.demo.home.HomeSousuoActivity;

public class SearchKeywordClick implements View.OnClickListener {
    public final HomeSousuoActivity.SearchResultAdapter owner;
    public final BankCard item;

    public SearchKeywordClick(HomeSousuoActivity.SearchResultAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        String keyword = item.name;
        Intent intent = new Intent(owner.activity, HomeSousuo2Activity.class);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("listType", owner.activity.listType);
        // Request code 2 marks this launch when the result returns to the owning activity's
        // onActivityResult; startActivityForResult returns at once, so the history save below runs
        // straight after.
        owner.activity.startActivityForResult(intent, 2);
        if (!TextUtils.isEmpty(keyword)) {
            owner.activity.saveHistory(keyword);
        }
    }
}
