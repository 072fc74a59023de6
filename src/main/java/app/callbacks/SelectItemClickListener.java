package app.callbacks;

import android.view.View;
import android.widget.ImageView;

import com.solraro.demo.R;
import com.solraro.demo.mine.BenjinDaoqiActivity;

/**
 * Toggles one list row in or out of the activity's selectedIds.
 */
public class SelectItemClickListener implements View.OnClickListener {
    public final BenjinDaoqiActivity.ItemListAdapter owner;
    public final int position;
    public final BenjinDaoqiActivity.ItemListAdapter.ItemHolder holder;

    public SelectItemClickListener(final BenjinDaoqiActivity.ItemListAdapter owner, final int position, final BenjinDaoqiActivity.ItemListAdapter.ItemHolder holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Adds only when absent, so this path never puts a duplicate into selectedIds. The row
        // icon always matches the new membership.
        if (!owner.activity.selectedIds.contains(owner.activity.ids.get(position))) {
            owner.activity.selectedIds.add(owner.activity.ids.get(position));
            holder.selectView.setImageResource(R.drawable.purchase_detail_select);
        } else {
            // Removal relies on the item's equals, the same test contains uses above.
            owner.activity.selectedIds.remove(owner.activity.ids.get(position));
            holder.selectView.setImageResource(R.drawable.purchase_detail_unselect);
        }
    }
}
