/*
 * Shows a transfer-detail screen with three buttons: back closes it, home opens the home screen
 * and sets tab 0 on the application object, and balance opens the available-balance screen.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

public class ZhuanzhangXiangqingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zhuanzhang_xiangqing);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

    }

    /**
     * @所有点击逻辑
     * */
    public void onclick(View v) {

        try {

            switch (v.getId()) {

                // 返回
                case R.id.tv_return:

                    finish();

                    break;

                // 返回首页
                case R.id.btn_home:

                    startActivity(new Intent(ZhuanzhangXiangqingActivity.this, HomeActivity.class));

                    // 切换首页Tab
                    MyApplication myApplication = (MyApplication) getApplication();
                    // Set on the application object after the home screen is requested and before
                    // this screen finishes.
                    myApplication.mainTab = 0;

                    finish();

                    break;

                // 查看可用余额
                case R.id.btn_yue:

                    // Unlike the home button, this keeps the detail screen in the back stack.
                    startActivity(new Intent(ZhuanzhangXiangqingActivity.this, KeyongYueActivity.class));

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
