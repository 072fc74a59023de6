/*
 * Click listener tied to one bid row. On click it packs that row's MerchantInfo into an Intent for
 * PurchaseDetailsActivity and starts it from the adapter's fragment. Single values go in with
 * putExtra under keys named after the fields, and the seven lists go in with
 * putStringArrayListExtra, so those list fields must be ArrayList<String>. The row and the
 * fragment fields are left unchanged.
 */
package app.star.ui;

import android.content.Intent;
import android.view.View;

import app.entity.MerchantInfo;
import com.solraro.demo.home.PurchaseDetailsActivity;

/**
 * The row's "查看" button: opens the product detail screen for the bid bound to that row, with the
 * product data that its 抢购 hands on to the payment screen (the extras message 203 gives the 购买 path).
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
        // The context is the fragment's host activity, which getActivity returns only while the
        // fragment is attached.
        Intent intent = new Intent(adapter.fragment.getActivity(), PurchaseDetailsActivity.class);
        // The id is sent as a String under "id", so the detail screen reads it as a string extra.
        intent.putExtra("id", String.valueOf(bidInfo.id));
        intent.putExtra("couponDiscount", bidInfo.couponDiscount);
        intent.putExtra("icon", bidInfo.icon);
        intent.putExtra("yearRate", bidInfo.yearRate);
        intent.putExtra("month", bidInfo.month);
        intent.putExtra("money", bidInfo.money);
        intent.putExtra("saleCount", bidInfo.saleCount);
        intent.putExtra("count", bidInfo.count);
        intent.putExtra("subtitle", bidInfo.subtitle);
        intent.putExtra("roomTitle", bidInfo.roomTitle);
        intent.putExtra("leaseMode", bidInfo.leaseMode);
        intent.putExtra("leaseProfit", bidInfo.leaseProfit);
        intent.putExtra("leaseMarketTotal", bidInfo.leaseMarketTotal);
        intent.putStringArrayListExtra("typeList", bidInfo.typeList);
        intent.putStringArrayListExtra("marketPriceList", bidInfo.marketPriceList);
        intent.putStringArrayListExtra("groupPriceList", bidInfo.groupPriceList);
        intent.putStringArrayListExtra("countList", bidInfo.countList);
        intent.putStringArrayListExtra("daysList", bidInfo.daysList);
        intent.putStringArrayListExtra("imageList", bidInfo.imageList);
        intent.putStringArrayListExtra("roomList", bidInfo.roomList);
        adapter.fragment.startActivity(intent);
    }
}
