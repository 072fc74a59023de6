/*
 * Shows the user's masked phone number and contribution value and opens the account screens from a
 * fixed set of entries. Data comes from two chained requests: loadUserInfo runs whenever the tab
 * becomes visible or a screen returns result 3, its code 200 shows the phone and starts loadLevel,
 * and loadLevel's code 201 shows the contribution value. The fields cached from these replies are
 * passed as extras to the screens opened in onClick. Both requests use UserResponseHandler, which
 * stores the reply data through read and sends its code to the fragment's handler.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.home.ShareActivity;
import com.solraro.demo.home.XinshouLibaoActivity;
import com.solraro.demo.home.XinshouZhinanActivity;

import common.base.util.AppUtils;

import app.support.EnvelopeResponseHandler;

import org.json.JSONObject;

/**
 * "Mine" tab of HomeActivity (tab 3). It shows the user's phone number and contribution value and
 * opens the account screens. The screens that hand back result 3 are started for result, and
 * that result reloads the user info. Messages: 200 user info, 201 contribution value, 401
 * re-login, 404 request failure, 500 server error.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView; every reply of this fragment is delivered to it.
     */
    public Handler handler;
    public TextView phoneText, devoteText;

    /** From /api/user/user: passed to PhoneActivity as "mobile". */
    public String mobile;
    /** From /api/user/level: passed to JingyanzhiActivity as "devote". */
    public String devote;
    /** From /api/user/user: the switches SettingActivity and KeyongYueActivity read ("0" turns one off). */
    public String changeMobile = "", transfer = "", recharge = "", withdraw = "";

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public MineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        phoneText = view.findViewById(R.id.tv_phone);
        devoteText = view.findViewById(R.id.tv_devote);
        // Each id here is routed to this fragment's onClick, which branches on the same ids.
        int[] ids = {R.id.cl_phone, R.id.tv_shezhi, R.id.tv_keyongyue, R.id.tv_xiaofeiyue,
                R.id.tv_yinhangka, R.id.tv_kaquan, R.id.tv_daijinquan, R.id.tv_qiandao,
                R.id.tv_jifen, R.id.tv_jingyanzhi, R.id.tv_xiaoxi, R.id.tv_dingdan,
                R.id.tv_xinshoulibao, R.id.tv_xinshouzhinan, R.id.tv_xinshoujiaocheng,
                R.id.tv_fenxiang, R.id.tv_mianfeizhudian, R.id.tv_kefu, R.id.tv_shangjia};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // 用户信息
                        case 200: {
                            phoneText.setText(AppUtils.maskPhone(mobile));
                            // The contribution value is requested only after the user info
                            // succeeded, so the two requests run one after the other.
                            loadLevel();
                            break;
                        }
                        // 贡献值
                        case 201: {
                            devoteText.setText(devote);
                            break;
                        }
                        // 登录信息失效：LoginActivity returns 3, which reloads this page.
                        case 401: {
                            AppUtils.showToast(getActivity(), "登录信息已失效，请重新登录");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // Started for result, so the result 3 that login returns reloads the
                            // user info in onActivityResult.
                            startActivityForResult(intent, 3);
                            break;
                        }
                        case 404:
                        case 500: {
                            AppUtils.showToast(getActivity(), msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The user info is reloaded every time the tab is shown.
        if (isVisibleToUser) {
            // HomeActivity passes true each time this tab is selected, so the profile is fetched
            // again on every switch to it.
            loadUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any screen started from here that returns 3 triggers
        // the reload.
        if (resultCode == 3) {
            loadUserInfo();
        }
    }

    // 获取用户信息
    public final void loadUserInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // No query parameters; the token goes in a header.
        client.get("https://app.service.example/api/user/user", null, new UserResponseHandler(200) {
            @Override
            public void read(JSONObject data) {
                // optString gives "" for missing keys, so the switches sent to other screens are
                // empty rather than null.
                mobile = data.optString("mobile");
                changeMobile = data.optString("changeMobile");
                transfer = data.optString("transfer");
                recharge = data.optString("recharge");
                withdraw = data.optString("withdraw");
            }
        });
    }

    // 获取贡献值
    public final void loadLevel() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.service.example/api/user/level", null, new UserResponseHandler(201) {
            @Override
            public void read(JSONObject data) {
                devote = data.optString("devote");
            }
        });
    }

    /**
     * Reads data of a 200 reply and posts the given message code; 401 and other codes post 401
     * and 500 with the server's message, and a failure posts 404.
     */
    public abstract class UserResponseHandler extends EnvelopeResponseHandler {
        /**
         * The code sent on success, 200 or 201, chooses which handler case runs.
         */
        public final int what;

        public UserResponseHandler(int what) {
            super(true);
            this.what = what;
        }

        public abstract void read(JSONObject data);

        @Override
        protected Handler handler() {
            // Returns the fragment's current handler, so replies go to the one set in
            // onCreateView.
            return handler;
        }

        @Override
        protected int ok(JSONObject response) {
            // read stores the fields before the code is returned, so the handler case finds them
            // already set.
            read(response.optJSONObject("data"));
            return what;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        if (id == R.id.tv_shezhi) {
            intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("changeMobile", changeMobile);
            // The account screens are started for result 3 so that a change made there reloads the
            // profile on return.
            startActivityForResult(intent, 3);
        } else if (id == R.id.cl_phone) {
            intent = new Intent(getActivity(), PhoneActivity.class);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        } else if (id == R.id.tv_keyongyue) {
            intent = new Intent(getActivity(), KeyongYueActivity.class);
            intent.putExtra("transfer", transfer);
            intent.putExtra("recharge", recharge);
            intent.putExtra("withdraw", withdraw);
            startActivityForResult(intent, 3);
        } else if (id == R.id.tv_xiaofeiyue) {
            startActivityForResult(new Intent(getActivity(), XiaofeiYueActivity.class), 3);
        } else if (id == R.id.tv_yinhangka) {
            startActivityForResult(new Intent(getActivity(), YinhangkaActivity.class), 3);
        } else if (id == R.id.tv_kaquan) {
            startActivityForResult(new Intent(getActivity(), CardsActivity.class), 3);
        } else if (id == R.id.tv_daijinquan) {
            startActivityForResult(new Intent(getActivity(), DaijinquanActivity.class), 3);
        } else if (id == R.id.tv_qiandao) {
            startActivityForResult(new Intent(getActivity(), HuiyuanQiandaoActivity.class), 3);
        } else if (id == R.id.tv_jifen) {
            startActivityForResult(new Intent(getActivity(), HuiyuanJifenActivity.class), 3);
        } else if (id == R.id.tv_jingyanzhi) {
            intent = new Intent(getActivity(), JingyanzhiActivity.class);
            intent.putExtra("devote", devote);
            startActivityForResult(intent, 3);
        } else if (id == R.id.tv_xiaoxi) {
            startActivityForResult(new Intent(getActivity(), MessageActivity.class), 3);
        } else if (id == R.id.tv_dingdan) {
            startActivityForResult(new Intent(getActivity(), WodeDingdanActivity.class), 3);
        } else if (id == R.id.tv_xinshoulibao) {
            // These screens are started without a result, so returning from them does not reload
            // the profile.
            startActivity(new Intent(getActivity(), XinshouLibaoActivity.class));
        } else if (id == R.id.tv_xinshouzhinan) {
            startActivity(new Intent(getActivity(), XinshouZhinanActivity.class));
        } else if (id == R.id.tv_xinshoujiaocheng) {
            startActivity(new Intent(getActivity(), XinshouJiaochengActivity.class));
        } else if (id == R.id.tv_fenxiang) {
            startActivity(new Intent(getActivity(), ShareActivity.class));
        } else if (id == R.id.tv_mianfeizhudian) {
            startActivity(new Intent(getActivity(), MianfeiZhudianActivity.class));
        } else if (id == R.id.tv_kefu) {
            startActivity(new Intent(getActivity(), WodeKefuActivity.class));
        } else if (id == R.id.tv_shangjia) {
            startActivity(new Intent(getActivity(), ShangjiaRuzhu2Activity.class));
        }
    }
}
