/*
 * Fills the activity's detail dialog when a room type is tapped. The tapped position selects the
 * type name, image and room number from the activity's lists. Glide loads the image with rounded
 * corners, and then the dialog layout is made visible.
 */
package app.star.ui;

import android.view.View;

import com.solraro.demo.star.BaozuXiangqingActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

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
        // The same position indexes typeList, imageList and roomList, so each of these lists must
        // hold more than position entries.
        Glide.with(this.adapter.activity).load(this.adapter.activity.imageList.get(this.position)).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(this.adapter.activity.titleImage);
        BaozuXiangqingActivity activity2 = this.adapter.activity;
        activity2.houseNumberView.setText(activity2.roomList.get(this.position));
        this.adapter.activity.dialogLayout.setVisibility(View.VISIBLE);
    }
}
