/*
 * Opens MessageXiangqingActivity for one message row, passing the row's fields as extras and
 * waiting for a result under request code 3.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.MessageActivity;
import com.solraro.demo.mine.MessageXiangqingActivity;

public class MessageDetailClickListener implements View.OnClickListener {
	public final MessageActivity.MessageClickHandler parent;
	public final BankCard item;
	public final MessageActivity.MessageClickHandler.MessageViewHolder type;

	public MessageDetailClickListener(
			MessageActivity.MessageClickHandler clickHandler, BankCard item,
			MessageActivity.MessageClickHandler.MessageViewHolder type) {
		this.parent = clickHandler;
		this.item = item;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(parent.activity,
				MessageXiangqingActivity.class);
		// Only a status of "0" adds the id extra, so other messages open without one. status must
		// not be null.
		if (item.status.equals("0")) {
			intent.putExtra("id", item.id);
		}
		intent.putExtra("title", item.title);
		intent.putExtra("date", item.addTime);
		intent.putExtra("content", item.content);
		intent.putExtra("type", item.type);
		parent.activity.startActivityForResult(intent, 3);
		// Records this row's redPoint view in hintImage. startActivityForResult only schedules the
		// launch, so the field is set before any result can arrive.
		parent.activity.hintImage = type.redPoint;
	}
}
