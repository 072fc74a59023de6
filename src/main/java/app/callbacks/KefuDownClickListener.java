/*
 * Switches the row's arrow icon to the down drawable when the row is tapped. The constructor keeps
 * only the view holder whose icon it changes, not the adapter.
 */
package app.callbacks;

import android.view.View;

import com.solraro.demo.R;
import com.solraro.demo.mine.WodeKefuActivity;

public class KefuDownClickListener implements View.OnClickListener {
    public final WodeKefuActivity.KefuListAdapter.KefuViewHolder holder;

    public KefuDownClickListener(final WodeKefuActivity.KefuListAdapter owner, final WodeKefuActivity.KefuListAdapter.KefuViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.icon.setImageResource(R.drawable.wodekefu_down);
    }
}
