/*
 * Drives a four-tier region choice in ShangjiaRuzhuActivity through shared state on that activity.
 * Each click on tiers 1 to 3 shows the chosen name on that tier's tab, reveals the next tab, sets
 * parentRegionId to the chosen id and calls loadRegions. Ids build up comma-separated in
 * pendingAddressId and names build up two-space-separated in addressText. The fourth pick fills
 * addressView, calls updateSubmitButton, dismisses the dialog and copies pendingAddressId into
 * addressId. regionLevel rises after every click, so once it reaches 5 no case matches and a click
 * changes only the counter.
 */
package app.callbacks;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.R;
import com.solraro.demo.mine.ShangjiaRuzhuActivity;

/**
 * Handles a click on one row of the four-tier region picker. card.id is used as that row's
 * region id.
 */
public class RegionPickerClickListener implements View.OnClickListener {
    public final ShangjiaRuzhuActivity.RegionAdapter owner;
    /**
     * The clicked row's holder; its nameView text is the region name shown on the tabs and in the
     * address.
     */
    public final ShangjiaRuzhuActivity.RegionAdapter.RegionViewHolder option;
    public final BankCard card;

    public RegionPickerClickListener(ShangjiaRuzhuActivity.RegionAdapter owner, ShangjiaRuzhuActivity.RegionAdapter.RegionViewHolder option, BankCard card) {
        this.owner = owner;
        this.option = option;
        this.card = card;
    }

    // regionLevel is the tier (1-4) currently being picked; each pick fills its tab and opens the next
    @Override
    public void onClick(View v) {
        switch (owner.activity.regionLevel) {
            case 1: {
                owner.activity.option1TopView.setText(option.nameView.getText().toString());
                owner.activity.option1TopView.setTextColor(owner.activity.getResources().getColor(R.color.colorBlack5));
                owner.activity.option1BottomView.setVisibility(View.INVISIBLE);
                owner.activity.option2TopView.setVisibility(View.VISIBLE);
                owner.activity.option2BottomView.setVisibility(View.VISIBLE);
                // Tier 1 assigns both accumulators instead of appending to them, which drops any
                // path left over from an earlier run.
                owner.activity.parentRegionId = card.id;
                owner.activity.pendingAddressId = card.id;
                owner.activity.addressText=option.nameView.getText().toString();
                owner.activity.loadRegions();
                break;
            }
            case 2: {
                owner.activity.option2TopView.setText(option.nameView.getText().toString());
                owner.activity.option2TopView.setTextColor(owner.activity.getResources().getColor(R.color.colorBlack5));
                owner.activity.option2BottomView.setVisibility(View.INVISIBLE);
                owner.activity.option3TopView.setVisibility(View.VISIBLE);
                owner.activity.option3BottomView.setVisibility(View.VISIBLE);
                owner.activity.parentRegionId = card.id;
                // For example, picks with ids 11, 1101 and 110101 leave pendingAddressId as
                // "11,1101,110101", and each name is added after two spaces in addressText.
                owner.activity.pendingAddressId+=","+card.id;
                owner.activity.addressText+="  "+option.nameView.getText().toString();
                owner.activity.loadRegions();
                break;
            }
            case 3: {
                owner.activity.option3TopView.setText(option.nameView.getText().toString());
                owner.activity.option3TopView.setTextColor(owner.activity.getResources().getColor(R.color.colorBlack5));
                owner.activity.option3BottomView.setVisibility(View.INVISIBLE);
                owner.activity.option4TopView.setVisibility(View.VISIBLE);
                owner.activity.option4BottomView.setVisibility(View.VISIBLE);
                owner.activity.parentRegionId = card.id;
                owner.activity.pendingAddressId+=","+card.id;
                owner.activity.addressText+="  "+option.nameView.getText().toString();
                owner.activity.loadRegions();
                break;
            }
            case 4: {
                // Shows the first three tab names; the branch below replaces this with four names
                // when a real fourth region was picked.
                owner.activity.addressView.setText(owner.activity.option1TopView.getText().toString() + "  "
                        + owner.activity.option2TopView.getText().toString() + "  " + owner.activity.option3TopView.getText().toString());
                owner.activity.addressView.setTextColor(owner.activity.getResources().getColor(R.color.colorBlack5));
                // an id of "0" means no fourth-tier region was chosen
                if (!card.id.equals("0")) {
                    // Skipped for id "0", so the committed id string then holds three ids and
                    // addressText holds three names.
                    owner.activity.pendingAddressId+=","+card.id;
                    owner.activity.addressText+="  "+option.nameView.getText().toString();
                    owner.activity.addressView.setText(owner.activity.option1TopView.getText().toString() + "  "
                            + owner.activity.option2TopView.getText().toString() + "  "
                            + owner.activity.option3TopView.getText().toString() + "  "
                            + option.nameView.getText().toString());
                }
                ShangjiaRuzhuActivity.updateSubmitButton(owner.activity);
                owner.activity.dialog.dismiss();
                // addressId changes only here. A picker abandoned before the fourth tier therefore
                // leaves the earlier addressId in place, while pendingAddressId holds a partial
                // path.
                owner.activity.addressId = owner.activity.pendingAddressId;
                break;
            }
        }
        owner.activity.regionLevel++;
    }
}
