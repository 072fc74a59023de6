/*
 * Opens the detail screen for one order row. A category of "1" goes to OrderDetailActivity and any
 * other category goes to DingdanDaizhifuActivity, with orderId passed as the "id" extra.
 */
package app.order.list;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;

import app.order.list.OrderListFragment.OrderAdapter;

import com.solraro.demo.order.DingdanDaizhifuActivity;
import com.solraro.demo.order.OrderDetailActivity;

public class OrderItemClickListener implements View.OnClickListener {
    public final OrderAdapter adapter;
    public final BankCard item;
    
    public OrderItemClickListener(OrderAdapter adapter, BankCard item){
        this.adapter=adapter;
        this.item=item;
    }
    
    @Override
    public void onClick(View view){
        Intent intent;
        if (this.item.category.equals("1")){
            intent=new Intent(this.adapter.fragment.getActivity(), OrderDetailActivity.class);
        }else{
            intent=new Intent(this.adapter.fragment.getActivity(), DingdanDaizhifuActivity.class);
        }
		intent.putExtra("id", this.item.orderId);
		// The fragment starts the activity with request code 3, so the result returns to
		// OrderListFragment.onActivityResult, which reloads page 1.
		this.adapter.fragment.startActivityForResult(intent,3);
    }
}
