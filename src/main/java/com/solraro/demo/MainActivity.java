/*
 * Shows a three-page intro pager on the first launch and skips straight to StartActivity on later
 * launches. onCreate reads "isFirst" from the "solraro" preferences and, when it is already false,
 * starts StartActivity and finishes. Otherwise the pager shows three inflated layouts, and
 * onPageSelected highlights the matching dot; on the last page it shows the start button and
 * schedules hideRunnable for 3 seconds later. goToStart, reached from that timer or the button,
 * records isFirst as false and opens StartActivity. The shared handler and hideRunnable let the
 * button, other pages and onDestroy cancel the pending jump.
 */
package com.solraro.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * 引导页
 */
public class MainActivity extends AppCompatActivity {

    //  延时Handler
    public Handler handler = new Handler();
    //  跳转StartActivity的Runnable
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread, because handler was created there while the activity was
            // being constructed.
            goToStart();
        }
    };

    /**
     * 跳转页面
     */
    public void goToStart() {
        // 标记已完成首次加载
        SharedPreferences.Editor editor = getSharedPreferences("solraro", MODE_PRIVATE).edit();
        // Writing false here is what makes later launches skip the pager in onCreate.
        editor.putBoolean("isFirst", false);
        editor.apply();

        // 跳转到StartActivity
        Intent intent = new Intent(MainActivity.this, StartActivity.class);
        startActivity(intent);
        // Finishing takes the intro off the back stack, so pressing back in StartActivity does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 非首次加载直接跳转
        SharedPreferences first = getSharedPreferences("solraro", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install shows the intro.
        if (!first.getBoolean("isFirst", true)) {
            Intent intent = new Intent(MainActivity.this, StartActivity.class);
            startActivity(intent);
            // finish only marks the activity to close, so the setup below still runs before it
            // goes away.
            finish();
        }

        // 页面组件显示样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView comes after requestWindowFeature because window features must be
        // requested before content is added.
        setContentView(R.layout.activity_main);

        // 索引图片组件
        Button start = findViewById(R.id.btn_start);
        ImageView i1 = findViewById(R.id.iv_point1);
        ImageView i2 = findViewById(R.id.iv_point2);
        ImageView i3 = findViewById(R.id.iv_point3);
        // The dots are kept in page order, so dot index i matches pager position i.
        ArrayList<View> imagePoint = new ArrayList<>();
        imagePoint.add(i1);
        imagePoint.add(i2);
        imagePoint.add(i3);

        // 切页布局
        ViewPager viewPager = findViewById(R.id.vp_content);

        // 布局视图
        LayoutInflater inflater = getLayoutInflater();
        View v1 = inflater.inflate(R.layout.layout1, null);
        View v2 = inflater.inflate(R.layout.layout2, null);
        View v3 = inflater.inflate(R.layout.layout3, null);
        ArrayList<View> view = new ArrayList<>();
        view.add(v1);
        view.add(v2);
        view.add(v3);
        // The adapter hands out the same three views it holds: instantiateItem adds the view at
        // that position to the container and returns the view itself as the key, and
        // isViewFromObject compares keys by identity.
        PagerAdapter pga = new PagerAdapter() {
            @Override
            public int getCount() {
                return view.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(view.get(position));
                return view.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing the view lets the pager add the same view again when that page comes
                // back into range.
                container.removeView(view.get(position));
            }
        };


        viewPager.setAdapter(pga);

        // 切页时变化
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 设置索引点转换
                for (int i = 0; i < imagePoint.size(); i++) {
                    // With three dots, selecting position 1 gives the second dot circle4 and the
                    // other two circle3.
                    View icon = imagePoint.get(i);
                    icon.setBackgroundResource(i == position ? R.drawable.circle4 : R.drawable.circle3);
                }
                // 当页面为最后一页时，显示跳转按钮
                if (position == imagePoint.size() - 1) {
                    // 3s后自动跳转
                    start.setVisibility(View.VISIBLE);
                    // With three pages the last one is position 2; reaching it posts hideRunnable,
                    // which calls goToStart after 3000 ms unless another page, the button or
                    // onDestroy cancels it.
                    handler.postDelayed(hideRunnable, 3000);
                } else {
                    // 切页后取消自动跳转
                    handler.removeCallbacks(hideRunnable);
                    start.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 点击按钮跳转
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending timer is removed first so it cannot call goToStart a second time.
                handler.removeCallbacks(hideRunnable);
                goToStart();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops the delayed jump from firing after this activity is
        // destroyed.
        handler.removeCallbacks(hideRunnable);
        super.onDestroy();
    }
}
