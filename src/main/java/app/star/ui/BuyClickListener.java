/*
 * Click listener tied to one bid row. On click it copies that row's MerchantInfo into public
 * fields of the adapter's StarFragment, then calls checkLogin on it. The copy comes first, so the
 * fields hold this row's bid by the time checkLogin runs. A later click on another row overwrites
 * them.
 */
package app.star.ui;

import android.view.View;

import app.entity.MerchantInfo;

/**
 * The row's "购买" button: copies the bid bound to that row into the fragment fields that message
 * 203 hands to the payment screen, then runs the login and real-name check.
 */
public class BuyClickListener implements View.OnClickListener {
    public final StarFragment.BidAdapter adapter;
    public final MerchantInfo bidInfo;

    public BuyClickListener(StarFragment.BidAdapter adapter, MerchantInfo bidInfo) {
        this.adapter = adapter;
        this.bidInfo = bidInfo;
    }

    @Override
    public void onClick(View v) {
        StarFragment fragment = adapter.fragment;
        // amount and money both receive bidInfo.money.
        fragment.amount = bidInfo.money;
        // String.valueOf turns the id into text for the fragment's field.
        fragment.bidId = String.valueOf(bidInfo.id);
        fragment.couponDiscount = bidInfo.couponDiscount;
        fragment.icon = bidInfo.icon;
        fragment.yearRate = bidInfo.yearRate;
        fragment.month = bidInfo.month;
        fragment.money = bidInfo.money;
        fragment.saleCount = bidInfo.saleCount;
        fragment.count = bidInfo.count;
        fragment.agreementUrl = bidInfo.agreementUrl;
        fragment.subtitle = bidInfo.subtitle;
        fragment.roomTitle = bidInfo.roomTitle;
        fragment.leaseMode = bidInfo.leaseMode;
        fragment.leaseProfit = bidInfo.leaseProfit;
        fragment.leaseMarketTotal = bidInfo.leaseMarketTotal;
        // Lists are assigned by reference, so the fragment and the row share the same list
        // objects.
        fragment.typeList = bidInfo.typeList;
        fragment.marketPriceList = bidInfo.marketPriceList;
        fragment.groupPriceList = bidInfo.groupPriceList;
        fragment.countList = bidInfo.countList;
        fragment.daysList = bidInfo.daysList;
        fragment.imageList = bidInfo.imageList;
        fragment.roomList = bidInfo.roomList;
        fragment.checkLogin();
    }
}
