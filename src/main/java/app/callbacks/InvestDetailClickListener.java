/*
 * Row click handling for the invest record list. Each instance is built for one adapter and one
 * BankCard row, and a click starts the detail screen from the adapter's activity, so every row
 * needs its own listener.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.InvestDetailActivity;
import com.solraro.demo.mine.InvestRecordActivity;

/**
 * Opens InvestDetailActivity for one record, passing the record's id as the "id" extra.
 */
public class InvestDetailClickListener implements View.OnClickListener {
	public final InvestRecordActivity.RecordAdapter parent;
	public final BankCard item;

	public InvestDetailClickListener(
			InvestRecordActivity.RecordAdapter recordAdapter, BankCard item) {
		this.parent = recordAdapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(parent.activity, InvestDetailActivity.class);
		intent.putExtra("id", item.id);
		parent.activity.startActivity(intent);
	}
}
