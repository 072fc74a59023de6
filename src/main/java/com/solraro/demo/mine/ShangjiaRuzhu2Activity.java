/*
 * Lists the signed-in user's merchant applications and sends each one to the screen that matches
 * its review state. onCreate binds a RecyclerView to the shared sellers list, then autoRefresh
 * fires the refresh listener, which calls loadApplyList through reload. The network callbacks only
 * fill fields or the list and then post a numeric code to handler. handleMessage runs on the main
 * thread and does all the UI work: redrawing the list, showing a dialog, toasting errors or
 * opening other activities. handler is assigned before autoRefresh starts the first request, and
 * returning from any started activity reloads the list.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import common.base.util.AppUtils;
import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;
import app.callbacks.BankCardClickListener;
import app.callbacks.RealNameResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangjiaRuzhu2Activity extends AppCompatActivity {
    public Handler handler;
    public Boolean hasMore;
    public int page;
    public RecyclerView recyclerView;
    public NestedScrollView scrollView;
    /**
     * Backing data for SellerAdapter, which reads it by position without keeping a copy.
     * loadApplyList empties and refills it on each code-200 response, and the 200 case then calls
     * notifyDataSetChanged so the rows are redrawn.
     */
    public ArrayList<BankCard> sellers = new ArrayList<>();
    public RefreshLayout refreshLayout;
    /**
     * Used as the last path segment of the applyResult URL and forwarded as an extra to the status
     * screens. No method in this class assigns it.
     */
    public String sellerId;
    /**
     * Status strings copied from the applyResult response. The 203 case compares them with "0",
     * "1", "2" and "-1" to pick the next screen.
     */
    public String auditStatus;
    public String secondAuditStatus;
    /**
     * These are filled from the applyResult data object on code 200. Of them, only agreementUrl,
     * remark and contact are read in this class, as extras for the status screens.
     */
    public String agreementUrl;
    public String contact;
    public String name;
    public String region;
    public String address;
    public String tel;
    public String email;
    public String businessStart;
    public String businessEnd;
    public String bankName;
    public String bankAccount;
    public String businessLicense;
    public String remark;
    /**
     * Sent as the realName extra when message 202 opens ShangjiaRuzhuActivity. This class never
     * assigns it.
     */
    public String realName;

    /**
     * Layout click handler, dispatched on view id. The add button does not open a screen directly:
     * it fetches the user profile with the saved token and hands the response to
     * RealNameResponseHandler, which is given this activity.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_return:
                    finish();
                    break;
                case R.id.iv_add:
                    AsyncHttpClient client1 = new AsyncHttpClient();
                    //在header中添加参数
                    client1.addHeader("token", AppUtils.token);

                    //网络请求接口
                    String url1 = "https://app.shop.example/api/user/user";
                    RealNameResponseHandler responseHandler1 = new RealNameResponseHandler(
                            ShangjiaRuzhu2Activity.this);
                    client1.get(url1, null, responseHandler1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the whole application list in one request with no paging parameters. Results reach
     * the UI only through handler: 200 after the list is rebuilt, 401 with the server message, 500
     * for other server codes or a parse exception, and 404 with the fixed timeout text for
     * transport failures.
     */
    public final void loadApplyList() {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            //在header中添加参数
            client.addHeader("token", AppUtils.token);

            //参数初始化
            RequestParams params = new RequestParams();

            //网络请求接口
            String url = "https://app.shop.example/api/seller/applyList";
            client.get(url, params, new JsonHttpResponseHandler() {
                // The library calls one of the two onFailure overloads depending on whether the
                // error body parses as JSON. Each overload posts 404 with the same text, whatever
                // the statusCode.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    //弹出 网络请求失败 提示
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        //服务器请求成功
                        if (response.optInt("code") == 200) {
                            // The list is cleared only on code 200, so the rows shown before stay
                            // in place on any error.
                            sellers.clear();
                            JSONArray data = response.optJSONArray("data");
                            //如果data为null则不执行循环
                            if (data != null) {
                                //遍历数组
                                for (int i = 0; i < data.length(); i++) {
                                    // optJSONObject gives null for an element that is not an
                                    // object. The next optString then throws, and the catch
                                    // reports 500, leaving the rows added so far in the list.
                                    JSONObject object = data.optJSONObject(i);
                                    BankCard seller =
                                            new BankCard();
                                    seller.sellerId = object.optString("sellerId");
                                    seller.name = object.optString("name");
                                    seller.addTime = object.optString("addTime");
                                    //添加到集合中
                                    sellers.add(seller);
                                }
                            }
                            // A missing data array still reaches this point with an empty list, so
                            // the 200 case shows the no-data view.
                            Message msg = Message.obtain();
                            msg.what = 200;
                            handler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            //token过期
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = response.optString("message");
                            handler.sendMessage(msg);
                        } else {
                            //请求失败
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = response.optString("message");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    //弹出 网络请求失败 提示
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one application's details for sellerId. On code 200 it copies them into the activity
     * fields before posting 203, so the 203 branch reads values from this response. The loading
     * indicator shown first is closed by the hideLoading call at the top of handleMessage when the
     * result message arrives. Error codes are the same as in loadApplyList.
     */
    public final void loadApplyResult() {
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            //在header中添加参数
            client.addHeader("token", AppUtils.token);

            //参数初始化
            RequestParams params = new RequestParams();

            //网络请求接口
            String url = "https://app.shop.example/api/seller/applyResult/" + sellerId;
            client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    //弹出 网络请求失败 提示
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        //服务器请求成功
                        if (response.optInt("code") == 200) {
                            //获取入驻申请信息
                            JSONObject data = response.optJSONObject("data");
                            contact = data.optString("contact");
                            name = data.optString("name");
                            region = data.optString("regionStr");
                            address = data.optString("address");
                            tel = data.optString("tel");
                            email = data.optString("email");
                            businessStart = data.optString("businessStart");
                            businessEnd = data.optString("businessEend");
                            bankName = data.optString("bankName");
                            bankAccount = data.optString("bankAccount");
                            businessLicense = data.optString("businessLicense");
                            auditStatus = data.optString("auditStatus");
                            secondAuditStatus = data.optString("secondAuditStatus");
                            remark = data.optString("remark");
                            agreementUrl = data.optString("agreementUrl");
                            Message msg = Message.obtain();
                            msg.what = 203;
                            handler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            //token过期
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = response.optString("message");
                            handler.sendMessage(msg);
                        } else {
                            //请求失败
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = response.optString("message");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    //弹出 网络请求失败 提示
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner adapter that renders the outer sellers list directly. Its row count is always
     * sellers.size(), and contents change on screen only when notifyDataSetChanged runs in the 200
     * case.
     */
    public class SellerAdapter extends RecyclerView.Adapter {
        public ShangjiaRuzhu2Activity activity = ShangjiaRuzhu2Activity.this;

        @Override
        public int getItemCount() {
            return sellers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only SellerViewHolder instances.
            SellerViewHolder sellerViewHolder = (SellerViewHolder) holder;
            try {
                BankCard seller = sellers.get(position);
                sellerViewHolder.nameView.setText("名称：" + seller.name);
                sellerViewHolder.timeView.setText("入驻时间：" + seller.addTime);
                //点击事件
                sellerViewHolder.itemLayout.setOnClickListener(new BankCardClickListener(this, seller));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = HttpHelper.inflate(parent, R.layout.item_shangjia_ruzhu,
                    parent, false);
            SellerViewHolder sellerViewHolder = new SellerViewHolder(itemView);
            return sellerViewHolder;
        }

        /**
         * Looks up the three item views once per created holder, so binding does not repeat
         * findViewById.
         */
        public class SellerViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView timeView;
            public ConstraintLayout itemLayout;

            public SellerViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.cl_item);
                nameView = itemView.findViewById(R.id.tv_name);
                timeView = itemView.findViewById(R.id.tv_shijian);
            }
        }
    }

    /**
     * Reloads the list whenever any started activity returns, without checking the request or
     * result code. This includes the screens opened with request code 3 by messages 202 and 203.
     * No loading indicator is shown for this reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadApplyList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangjia_ruzhu2);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Local view captured by the handler below. Only the 200 case toggles it.
        LinearLayout linearLayout = findViewById(R.id.ll_no_data);

        recyclerView = findViewById(R.id.rv_recyclerview);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //设置适配器
        SellerAdapter adapter = new SellerAdapter();
        recyclerView.setAdapter(adapter);

        //滚动控件
        scrollView = findViewById(R.id.ns_scrollview);
        // Kept hidden until the first 200 message makes it visible. Nothing in this class hides it
        // again.
        scrollView.setVisibility(View.INVISIBLE);
        //刷新控件
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh resets page and hasMore before reloading. The load-more
                // listener calls the same reload without resetting them.
                page = 1;
                hasMore = false;
                reload(ShangjiaRuzhu2Activity.this);
            }
        });
        // Load-more is switched off just below, so this listener stays idle while that setting
        // holds.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(ShangjiaRuzhu2Activity.this);
            }
        });

        //是否启用加载更多；
        refreshLayout.setEnableLoadMore(false);

        //处理消息
        this.handler = new Handler() {
            // The no-argument Handler binds to the looper of the thread that creates it, here the
            // thread running onCreate. Each case follows the hideLoading call. The loaders in this
            // class post only 200, 203, 401, 404 and 500, so 201 and 202 are not posted by this
            // class.
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200://成功
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            if (sellers.size() > 0) {
                                linearLayout.setVisibility(View.GONE);
                            } else {
                                linearLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 201://弹出对话框
                            //全屏
                            Dialog dialog1 = new Dialog(ShangjiaRuzhu2Activity.this, R.style.FullScreenDialog);
                            dialog1.show();

                            //加载到布局中
                            View view = View.inflate(ShangjiaRuzhu2Activity.this, R.layout.dialog_star_fragment, null);

                            //屏幕宽度
                            Display display = getWindowManager().getDefaultDisplay();
                            int width = display.getWidth();//宽
                            int height = display.getHeight();//高
                            dialog1.setContentView(view, new ViewGroup.LayoutParams(width, height));//设置全屏显示

                            TextView quxiao = view.findViewById(R.id.tv_quxiao);
                            TextView queding = view.findViewById(R.id.tv_queding);

                            //取消
                            quxiao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                }
                            });

                            //跳转完善界面
                            queding.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ShangjiaRuzhu2Activity.this, PerfectActivity.class);
                                    startActivity(intent);
                                    dialog1.dismiss();
                                }
                            });
                            break;
                        case 202://跳转商家入驻界面
                            Intent intent202 = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaRuzhuActivity.class);
                            intent202.putExtra("realName", realName);
                            startActivityForResult(intent202, 3);
                            break;
                        case 203://商家入驻申请结果
                            // Maps the two status strings to a screen. For auditStatus "0", the
                            // pending screen opens. For "1", the choice depends on
                            // secondAuditStatus: for example "1" opens ShangjiaXieyiActivity with
                            // agreementUrl, sellerId and isTongguo=true, while "-1" and "2" both
                            // open ShangjiaTongguoActivity with isTongguo true and false. For "2",
                            // the rejection screen opens. Any other combination opens nothing.
                            Intent intent = null;
                            if ("0".equals(auditStatus)) {
                                //跳转审核中界面
                                intent = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaShenheActivity.class);
                                intent.putExtra("sellerId", sellerId);
                            } else if ("1".equals(auditStatus)) {
                                if ("-1".equals(secondAuditStatus)) {//通过
                                    intent = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaTongguoActivity.class);
                                    intent.putExtra("sellerId", sellerId);
                                    intent.putExtra("isTongguo", true);
                                } else if ("0".equals(secondAuditStatus)) {
                                    // This status screen receives no extras, unlike the others.
                                    intent = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaShenhe2Activity.class);
                                } else if ("1".equals(secondAuditStatus)) {
                                    intent = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaXieyiActivity.class);
                                    intent.putExtra("agreementUrl", agreementUrl);
                                    intent.putExtra("sellerId", sellerId);
                                    intent.putExtra("isTongguo", true);
                                } else if ("2".equals(secondAuditStatus)) {//未通过
                                    intent = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaTongguoActivity.class);
                                    intent.putExtra("sellerId", sellerId);
                                    intent.putExtra("isTongguo", false);
                                } else {
                                    // return leaves handleMessage at once. Nothing follows the
                                    // switch, so the only effect is skipping
                                    // startActivityForResult.
                                    return;
                                }
                            } else if ("2".equals(auditStatus)) {
                                //跳转未通过界面
                                intent = new Intent(ShangjiaRuzhu2Activity.this, ShangjiaWeitongguoActivity.class);
                                intent.putExtra("remark", remark);
                                intent.putExtra("sellerId", sellerId);
                                // The contact value from the response is passed under the realName
                                // key.
                                intent.putExtra("realName", contact);
                            } else {
                                return;
                            }
                            startActivityForResult(intent, 3);
                            break;
                        case 401://登录失效，跳转登录界面
                            AppUtils.showToast(ShangjiaRuzhu2Activity.this, "登录信息已失效，请重新登录");
                            // Both calls mark the refresh as failed, so the indicator stops
                            // whichever gesture started it.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // This screen is not finished, so it stays on the back stack under
                            // LoginActivity.
                            Intent loginIntent = new Intent(ShangjiaRuzhu2Activity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            break;
                        case 404://网络请求失败
                        case 500://请求失败
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Every 404 and 500 message posted in this class carries a string in
                            // obj.
                            AppUtils.showToast(ShangjiaRuzhu2Activity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //注册
        AppUtils.initLoading(this);

        //刷新数据
        refreshLayout.autoRefresh();//自动刷新
    }

    /**
     * Static entry point used by both refresh listeners. It only forwards to loadApplyList on the
     * given activity instance.
     */
    public static void reload(ShangjiaRuzhu2Activity handler) {
        handler.loadApplyList();
    }
}
