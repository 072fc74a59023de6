/*
 * Handles a click on a direct partner row. It builds a full-screen purchase-record dialog and
 * stores it, together with a new PurchaseRecordAdapter, on the activity. It then resets paging and
 * loads the first page. A scroll listener calls loadPurchaseRecords again near the bottom, guarded
 * by the activity's loading flag. The paging state is shared through the activity's fields.
 */
package app.home;

import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entity.BankCard;
import com.solraro.demo.R;
import com.solraro.demo.home.HehuorenActivity;

/** 合伙人点击监听器 */
public class PartnerDialogListener implements View.OnClickListener {
  public final HehuorenActivity.DirectAdapter holder;
  public final BankCard partner;

  @Override
  public void onClick(View v) {
    // The dialog is stored on the activity, so the close listener below reaches it through that
    // field.
    holder.activity.purchaseRecordDialog = new Dialog(holder.activity, R.style.FullScreenDialog);
    View view = View.inflate(holder.activity, R.layout.dialog_hehuoren, null);

    Display d = holder.activity.getWindowManager().getDefaultDisplay();
    int width = d.getWidth();
    int height = d.getHeight();
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
    holder.activity.purchaseRecordDialog.setContentView(view, layoutParams);

    ConstraintLayout clDialog = view.findViewById(R.id.cl_dialog);
    clDialog.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            holder.activity.purchaseRecordDialog.dismiss();
          }
        });

    RecyclerView recyclerView = view.findViewById(R.id.rv_recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(holder.activity));
    // A new inner-class adapter is created on every click and replaces the one held by the
    // activity.
    holder.activity.purchaseRecordAdapter = holder.activity.new PurchaseRecordAdapter();
    recyclerView.setAdapter(holder.activity.purchaseRecordAdapter);

    NestedScrollView nsScrollView = view.findViewById(R.id.ns_scrollview);
    nsScrollView.setOnScrollChangeListener(
        new NestedScrollView.OnScrollChangeListener() {
          @Override
          public void onScrollChange(
              NestedScrollView v,
              int scrollX,
              int scrollY,
              int oldScrollX,
              int oldScrollY) {
            View contentView = v.getChildAt(0);
            int contentHeight = contentView.getMeasuredHeight();
            int scrollHeight = v.getMeasuredHeight();
            // This is the number of pixels left below the viewport. For example, content 2000,
            // viewport 800 and scrollY 1195 give 5, which is within 10 and so triggers a load.
            int scrollDistance = contentHeight - (v.getScrollY() + scrollHeight);
            if (scrollDistance <= 10) {
              // loading is set before the call, so later scroll events in the same window don't
              // start another load.
              if (!holder.activity.loading) {
                holder.activity.loading = true;
                holder.activity.loadPurchaseRecords();
              }
            }
          }
        });

    // Before the first load, the partner id is set from this row, the page is reset to 1 and there
    // is marked as no next page.
    holder.activity.partnerId = partner.id;
    holder.activity.purchaseRecordPage = 1;
    holder.activity.purchaseRecordHasNextPage = false;
    holder.activity.loadPurchaseRecords();
  }

  public PartnerDialogListener(HehuorenActivity.DirectAdapter holder, BankCard partner) {
    this.holder = holder;
    this.partner = partner;
  }
}
