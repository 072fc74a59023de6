/*
 * Plays a guide video when its list entry is tapped: it shows the video container, routes the
 * item's videoUrl through the activity's proxy cache server, and hands that one proxy URL to both
 * extractFrame and the player.
 */
package app.home;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.XinshouZhinanActivity;

public class NoviceGuideClick implements View.OnClickListener {
    public final XinshouZhinanActivity.VideoAdapter owner;
    public final BankCard item;

    public NoviceGuideClick(XinshouZhinanActivity.VideoAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        owner.activity.clVideo.setVisibility(View.VISIBLE);
        // Both calls below use the proxy URL, so frame extraction and playback go through the
        // cache rather than straight to videoUrl.
        String proxyUrl = owner.activity.proxyCacheServer.getProxyUrl(item.videoUrl);
        owner.activity.extractFrame(proxyUrl);
        owner.activity.vvideo.setUp(proxyUrl, 0, "");
    }
}
