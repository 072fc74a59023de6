/*
 * Opens XieyiActivity for the tapped tutorial row, with the BankCard record serving as the row's
 * data model. The screen is started without a result request, so nothing flows back to the
 * tutorial list.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.XieyiActivity;
import com.solraro.demo.mine.XinshouJiaochengActivity;

public class OpenAgreementClickListener implements View.OnClickListener {
    public final XinshouJiaochengActivity.TutorialAdapter owner;
    public final BankCard order;

    public OpenAgreementClickListener(final XinshouJiaochengActivity.TutorialAdapter owner, final BankCard order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, XieyiActivity.class);
        // title supplies the title, and the content field (item3) carries the page URL passed as "url".
        intent.putExtra("title", order.title);
        intent.putExtra("url", order.content);
        owner.activity.startActivity(intent);
    }
}
