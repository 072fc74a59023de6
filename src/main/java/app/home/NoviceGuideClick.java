package app.home;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.XinshouZhinanActivity;

public class NoviceGuideClick implements View.OnClickListener {
    public final XinshouZhinanActivity.NoviceGuideOwner owner;
    public final BankCard item;

    public NoviceGuideClick(XinshouZhinanActivity.NoviceGuideOwner owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        owner.activity.videoContainer.setVisibility(View.VISIBLE);
        // The same proxied URL feeds both extractFrame and the player, so both read one source.
        // The container is made visible first.
        String proxyUrl = owner.activity.proxyCacheServer.b(item.url);
        owner.activity.extractFrame(proxyUrl);
        owner.activity.videoPlayer.a(proxyUrl, 0, "");
    }
}
