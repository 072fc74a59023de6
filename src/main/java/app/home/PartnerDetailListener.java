/*
 * Handles a click on an indirect partner row in HehuorenActivity. It shows a full-screen detail
 * dialog, binds eight of its text views to fields on the activity, sets partnerId from the row's
 * BankCard and calls loadPartnerDetail. Because the views are bound before the load call, the
 * activity's fields already point at this dialog's views when the load starts.
 */
package app.home;

import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.entity.BankCard;
import com.solraro.demo.R;
import com.solraro.demo.home.HehuorenActivity;

public class PartnerDetailListener implements View.OnClickListener {
  public final HehuorenActivity.IndirectAdapter holder;
  public final BankCard partner;

  @Override
  public void onClick(View v) {
    final Dialog dialog = new Dialog(holder.activity, R.style.FullScreenDialog);
    dialog.show();
    View view = View.inflate(holder.activity, R.layout.dialog_hehuoren2, null);

    // The dialog's content is sized to the full width and height of the default display, in
    // pixels.
    Display d = holder.activity.getWindowManager().getDefaultDisplay();
    int width = d.getWidth();
    int height = d.getHeight();
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
    dialog.setContentView(view, layoutParams);

    // Each activity field is bound to a view whose id name differs from the field's own name, for
    // example tv_fenxiao to tv_jianjieyeji. This is the only place the pairing is set.
    holder.activity.tv_fenxiao = view.findViewById(R.id.tv_jianjieyeji);
    holder.activity.tv_htfx_num = view.findViewById(R.id.tv_jianjieticheng);
    holder.activity.tv_zhichan_num = view.findViewById(R.id.tv_jianjierenshu);
    holder.activity.tv_jianjie_money = view.findViewById(R.id.tv_jianjiegoumairenshu);
    holder.activity.tv_zhichan_money = view.findViewById(R.id.tv_jingxiaoyeji);
    holder.activity.tv_zhijie_money = view.findViewById(R.id.tv_jingxiaoticheng);
    holder.activity.tv_jianjie_renshu = view.findViewById(R.id.tv_jingxiaorenshu);
    holder.activity.tv_zhijie_renshu = view.findViewById(R.id.tv_jingxiaogoumairenshu);

    // Tapping the dialog's root layout closes it.
    ConstraintLayout clDialog = view.findViewById(R.id.cl_dialog);
    clDialog.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
    // partnerId is set just before the load call and comes from the row this listener was built
    // with.
    holder.activity.partnerId = partner.id;
    holder.activity.loadPartnerDetail();
  }

  public PartnerDetailListener(HehuorenActivity.IndirectAdapter holder, BankCard partner) {
    this.holder = holder;
    this.partner = partner;
  }
}
