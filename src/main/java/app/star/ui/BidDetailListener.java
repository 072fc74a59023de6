package app.star.ui;

import android.view.View;

import com.solraro.demo.star.BaozuXiangqingActivity;

import d.b.a.c_2;
import d.b.a.o.o.b.u;
import d.b.a.s.f_2;

/**
 * Shows one room type in the activity's detail dialog. position indexes typeList, imageList and
 * roomList in parallel, so each list needs more than position entries.
 */
public class BidDetailListener implements View.OnClickListener {
    public final BaozuXiangqingActivity.RoomTypeAdapter adapter;
    public final int position;

    public BidDetailListener(BaozuXiangqingActivity.RoomTypeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaozuXiangqingActivity activity = this.adapter.activity;
        activity.titleView.setText(activity.typeList.get(this.position));
        c_2.a(this.adapter.activity).a(this.adapter.activity.imageList.get(this.position)).a(f_2.a(new u(10))).a(this.adapter.activity.titleImage);
        BaozuXiangqingActivity activity2 = this.adapter.activity;
        activity2.houseNumberView.setText(activity2.roomList.get(this.position));
        this.adapter.activity.dialogLayout.setVisibility(0);
    }
}
