/*
 * Row click handling for the detail list of KeyongMingxiActivity. Each instance holds the adapter,
 * for its activity, and one BankCard row, and a click starts KeyongXiangqingActivity from that
 * activity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.KeyongMingxiActivity;
import com.solraro.demo.mine.KeyongXiangqingActivity;

/**
 * Opens the detail screen. The "id" extra is the item's id.
 */
public class KeyongXiangqingClickListener implements View.OnClickListener {
	public final KeyongMingxiActivity.DetailAdapter parent;
	public final BankCard item;

	public KeyongXiangqingClickListener(
			KeyongMingxiActivity.DetailAdapter detailAdapter, BankCard item) {
		this.parent = detailAdapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(parent.activity,
				KeyongXiangqingActivity.class);
		intent.putExtra("id", item.id);
		parent.activity.startActivity(intent);
	}
}
