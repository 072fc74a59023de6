/*
 * Shows a pull-to-refresh list of fixed-count rows, each holding its own inner list, plus buttons
 * that open other screens or a dial dialog. The refresh and load-more listeners both call
 * loadCoupons, which fetches a list with the stored token. It reports the outcome as what codes
 * 200, 401, 404 or 500 to the handler made in onCreate. That handler only ends the refresh
 * animations, shows a toast or opens LoginActivity. Both row counts come from the adapters' fixed
 * returns, and onCreate sends no request, so the first request waits for a pull-to-refresh.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import androidx.recyclerview.widget.DividerItemDecoration;
import app.callbacks.KefuDownClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class WodeKefuActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    /**
     * Declared as the RefreshLayout interface; the listeners and handler use only its interface
     * methods.
     */
    public RefreshLayout refreshLayout;
    /**
     * Set in onCreate; loadCoupons posts to it, so onCreate must run before any request.
     */
    public Handler handler;

    //优惠券列表
    public final void loadCoupons() {
        //开始网络请求
        AsyncHttpClient client = new AsyncHttpClient();
        // Sends the stored token as a header and no query parameters.
        client.addHeader("token", AppUtils.token);
        String url = "https://backend.example/api/coupon/user";
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing code reads as 0 and goes to the generic 500 branch.
                    int code = response.optInt("code");
                    if (code == 200) {
                        //成功
                        JSONObject dataObj = response.optJSONObject("data");
                        // A missing data object makes this line throw, which the catch turns into
                        // a 500 message.
                        JSONArray list = dataObj.optJSONArray("list");
                        if (list != null) {
                            for (int idx = 0; idx < list.length(); idx++) {
                                JSONObject object = list.optJSONObject(idx);
                                Long id = object.optLong("id");
                                String title = object.optString("name");
                                String date = object.optString("remark");
                                String cards = object.optString("value");
                                String startTime = object.optString("startTime");
                                String endTime = object.optString("endTime");
                                Long used = object.optLong("status");
                                Long type = object.optLong("type");
                            }
                        }
                        // Success carries no payload; the handler only finishes both animations.
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (code == 401) {
                        // A 401 passes the server message, but the handler shows fixed text and
                        // opens LoginActivity instead.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        // Any other server code is posted as 500 with the server's message for a
                        // toast.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Exceptions while reading the body post 500 with a fixed message.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload and the next both post 404 with the same fixed message, stopping
                // the animation and showing a toast.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    // 页面重新加载
    public static void reload(WodeKefuActivity activity) {
        // Used by both refresh and load-more, so either gesture repeats the same full request.
        activity.loadCoupons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_kefu);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload(WodeKefuActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(WodeKefuActivity.this);
            }
        });
        // Load-more stays off; nothing in this class turns it on.
        refreshLayout.setEnableLoadMore(false);

        //初始化
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter needs no loaded data; its row count is fixed.
        KefuListAdapter adapter = new KefuListAdapter();
        recyclerView.setAdapter(adapter);
        // Runs on the thread that created it. Each branch finishes both refresh and load-more, so
        // whichever gesture started the request stops animating.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            break;
                        case 401:
                            AppUtils.showToast(WodeKefuActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(WodeKefuActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj holds the fixed or server message set in loadCoupons.
                            AppUtils.showToast(WodeKefuActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(WodeKefuActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public class KefuListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one outer row without attaching it; RecyclerView adds it to the parent
            // itself.
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wode_kefu, parent, false);
            return new KefuViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            KefuViewHolder vh = (KefuViewHolder) holder;
            try {
                // The inner list gets a new layout manager and adapter on every bind, including
                // when a recycled holder is rebound. The divider is added only once per holder.
                LinearLayoutManager layoutManager = new LinearLayoutManager(WodeKefuActivity.this);
                vh.innerRecycler.setLayoutManager(layoutManager);
                DividerItemDecoration dividerDecoration = new DividerItemDecoration(WodeKefuActivity.this, DividerItemDecoration.VERTICAL);
                if (vh.innerRecycler.getItemDecorationCount() == 0) {
                    vh.innerRecycler.addItemDecoration(dividerDecoration);
                }
                // A new QuestionAdapter on each bind gives every row its own inner list of fixed
                // length.
                QuestionAdapter adapter = new QuestionAdapter();
                vh.innerRecycler.setAdapter(adapter);
                // A new listener is made on each bind with this adapter and the holder, so a
                // recycled holder gets one for its current bind.
                vh.cl_item.setOnClickListener(new KefuDownClickListener(this, vh));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return 15;
        }

        public class KefuViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView innerRecycler;
            public ImageView icon;
            public ConstraintLayout cl_item;

            public KefuViewHolder(View itemView) {
                super(itemView);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
                innerRecycler = (RecyclerView) itemView.findViewById(R.id.rv_recyclerview2);
                ImageView icon1 = (ImageView) itemView.findViewById(R.id.iv_icon1);
                icon = (ImageView) itemView.findViewById(R.id.iv_icon2);
                cl_item = (ConstraintLayout) itemView.findViewById(R.id.cl_item1);
            }
        }
    }

    public class QuestionAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one inner row without attaching it to the parent.
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wode_kefu2, parent, false);
            return new QuestionViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuestionViewHolder vh = (QuestionViewHolder) holder;
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {

            public QuestionViewHolder(View itemView) {
                super(itemView);
                TextView titleText = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Dispatches clicks by view id for buttons wired in the layout; any exception is printed and
     * ignored.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_zaixian:
                    Intent intent = new Intent(this, ZaixianKefuActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_dianhua:
                    // The dialog is shown before its buttons are looked up, and both buttons
                    // dismiss it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View dialogView = View.inflate(this, R.layout.dialog_wode_kefu, null);
                    AlertDialog dialog = builder.create();
                    dialog.setView(dialogView);
                    dialog.show();
                    TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_quxiao);
                    TextView callText = (TextView) dialogView.findViewById(R.id.tv_hujiao);
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    callText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:12345678900");
                            intent.setData(data);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.tv_yijian:
                    Intent intent1 = new Intent(this, YijianFankuiActivity.class);
                    startActivity(intent1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
