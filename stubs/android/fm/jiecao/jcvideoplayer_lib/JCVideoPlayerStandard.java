// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): a FrameLayout that shows a thumbnail
// and records the video it was set up with. It plays nothing.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends FrameLayout {

    public static final int SCREEN_LAYOUT_NORMAL = 0;

    public ImageView thumbImageView;
    public String url = "";
    public int currentScreen = -1;
    public Object[] objects;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Records the video url, the screen type and the extra values (the first is the title).
     * Returns false when this url is already set up.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        if (!TextUtils.isEmpty(this.url) && TextUtils.equals(this.url, url)) {
            return false;
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        return true;
    }
}
