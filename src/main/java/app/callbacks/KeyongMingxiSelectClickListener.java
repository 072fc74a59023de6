/*
 * Applies a type picked in the popup list: it shows the type's name, closes the popup with an
 * arrow animation, stores the type's value as typeFilter and reloads the list from page 1.
 */
package app.callbacks;

import android.animation.ObjectAnimator;
import android.view.View;

import com.solraro.demo.mine.KeyongMingxiActivity;

public class KeyongMingxiSelectClickListener implements View.OnClickListener {
	public final KeyongMingxiActivity.TypeAdapter parent;
	public final int position;

	public KeyongMingxiSelectClickListener(
			KeyongMingxiActivity.TypeAdapter typeAdapter, int position) {
		this.parent = typeAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// position must be a valid index into both typeNames and indexList, or the get calls
		// throw.
		parent.activity.selectedTypeIndex = position;
		parent.activity.tvAll
				.setText(parent.activity.typeNames
						.get(parent.activity.selectedTypeIndex));
		// 关闭弹出窗口
		parent.activity.contentLayout.setVisibility(View.INVISIBLE);
		// Rotating from 180 to 360 degrees over 200 ms leaves the arrow in its unrotated
		// orientation.
		ObjectAnimator.ofFloat(parent.activity.arrowImage, "rotation",
				180.0f, 360.0f).setDuration(200).start();
		parent.activity.typeAdapter.popup.dismiss();
		// 筛选出明细类型
		parent.activity.typeFilter = parent.activity.indexList
				.get(parent.activity.selectedTypeIndex);
		// 重新请求数据
		parent.activity.page = 1;
		parent.activity.hasNextPage = false;
		// The filter and paging fields are all written before loadDetail runs, so any read of them
		// during that call sees the new type and page 1.
		parent.activity.loadDetail();
	}
}
