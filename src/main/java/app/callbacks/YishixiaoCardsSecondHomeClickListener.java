/*
 * Leaves YishixiaoCardsActivity for the home screen: starts HomeActivity, sets mainTab on the
 * application object to 2 and finishes the current activity. startActivity only schedules the
 * launch, so mainTab is already set when the home screen starts.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.mine.YishixiaoCardsActivity;

public class YishixiaoCardsSecondHomeClickListener implements
		View.OnClickListener {
	public final YishixiaoCardsActivity.CardsAdapter parent;

	public YishixiaoCardsSecondHomeClickListener(
			YishixiaoCardsActivity.CardsAdapter cardsAdapter) {
		this.parent = cardsAdapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(parent.activity, HomeActivity.class);
		parent.activity.startActivity(intent);
		((MyApplication) parent.activity.getApplication()).mainTab = 2;
		parent.activity.finish();
	}
}
