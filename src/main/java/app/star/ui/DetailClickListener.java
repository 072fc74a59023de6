package app.star.ui;

import android.content.Intent;
import android.view.View;

import app.entity.MerchantInfo;
import com.solraro.demo.home.PurchaseDetailsActivity;

/**
 * The row's "查看" button: opens the product detail screen for the bid bound to that row.
 */
public class DetailClickListener implements View.OnClickListener {
    public final StarFragment.BidAdapter adapter;
    public final MerchantInfo bidInfo;

    public DetailClickListener(StarFragment.BidAdapter adapter, MerchantInfo bidInfo) {
        this.adapter = adapter;
        this.bidInfo = bidInfo;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.fragment.getActivity(), PurchaseDetailsActivity.class);
        intent.putExtra("id", String.valueOf(bidInfo.id));
        adapter.fragment.startActivity(intent);
    }
}
