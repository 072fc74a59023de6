/*
 * Shows the signed-in user's bank cards in a pull-to-refresh list, lets the user add a card or
 * toggle a bank-name panel, and sends the user to login when the server rejects the token. Network
 * callbacks never touch views directly; they fill bankList or bankName and post a numeric code to
 * messageHandler, which updates the refresh state, the adapter and the empty-state view. onCreate
 * must build messageHandler before autoRefresh starts the first card request, because every
 * response reports back through that handler. The adapter reads bankList live, so each change to
 * the list has to be followed by notifyDataSetChanged.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.callbacks.BankCardDetailClickListener;
import app.callbacks.BankCardListHandler;
import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YinhangkaActivity extends AppCompatActivity {
    public String title;

    /**
     * Set outside this class; message 201 copies its current value into the bank-name label.
     */
    public String bankName; //银行名称

    /**
     * The single point where network results reach the UI; codes 200, 201, 401, 404 and 500 are
     * handled and any other code is ignored.
     */
    public Handler messageHandler;

    public RefreshLayout refreshLayout; //刷新控件

    public RecyclerView recyclerView;

    /**
     * Shared by the response parser, which clears and refills it, and the adapter, which reads it
     * on every bind and count.
     */
    public ArrayList<BankCard> bankList = new ArrayList<>();

    /**
     * Tracks whether llBankName is showing, so that onclick can swap the arrow icon and the
     * panel's visibility together.
     */
    public boolean expanded = false;

    public ImageView ivDown;

    public LinearLayout llBankName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinhangka);
        //  透明状态栏
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // The layout-fullscreen flags let content draw under the transparent status bar on API 21
        // and above; older devices keep only the AppUtils status-bar setup.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //获取标题
        Intent intent = getIntent();
        // The title extra is optional; when it is absent, the layout's own text stays in tvTitle.
        title = intent.getStringExtra("title");

        TextView tvTitle = findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setText(title);
        }
        LinearLayout llBank = findViewById(R.id.ll_bank);

        ivDown = findViewById(R.id.iv_down);

        llBankName = findViewById(R.id.ll_bank_name);

        final TextView tvBankName = findViewById(R.id.tv_bank_name);

        //设置RecyclerView
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置Adapter
        BankCardAdapter adapter = new BankCardAdapter();
        // The adapter starts empty; it shows rows only once bankList is filled and message 200
        // calls notifyDataSetChanged.
        recyclerView.setAdapter(adapter);

        final ConstraintLayout clNoData = findViewById(R.id.cl_no_data);

        refreshLayout = findViewById(R.id.refreshLayout);
        //刷新功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(YinhangkaActivity.this);
            }
        });
        // Load-more also reloads the full list, but it is disabled just below, so only
        // pull-to-refresh triggers it.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refresh(YinhangkaActivity.this);
            }
        });
        refreshLayout.setEnableLoadMore(false);

        //实例化Handler
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    // Codes 200 and 401 match the server's "code" field, while 404 stands for a
                    // transport failure and 500 for any other server code or a parse error.
                    switch (msg.what) {
                        // On success the empty-state layout and the bank section are swapped by
                        // list size, for example zero cards shows clNoData and hides llBank.
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            adapter.notifyDataSetChanged();
                            if (bankList.size() > 0) {
                                clNoData.setVisibility(View.GONE);
                                llBank.setVisibility(View.VISIBLE);
                            } else {
                                clNoData.setVisibility(View.VISIBLE);
                                llBank.setVisibility(View.GONE);
                            }
                            break;
                        case 201:
                            tvBankName.setText(bankName);
                            break;
                        // Both refresh indicators are stopped as failed before the login screen
                        // opens; this activity stays on the back stack.
                        case 401:
                            AppUtils.showToast(YinhangkaActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(YinhangkaActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 500:
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj is the server's "message" text, or the fixed timeout text
                            // when parsing threw.
                            AppUtils.showToast(YinhangkaActivity.this, msg.obj.toString());
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(YinhangkaActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Fires the refresh listener, which issues the first loadBankCards request now that
        // messageHandler exists.
        refreshLayout.autoRefresh();

        //加载可用的银行
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // A second, independent request; its handler is given this activity, so its result can
        // arrive before or after the card list.
        client.get("https://server.example/api/user/availablebanks", null, new BankCardListHandler(this));
    }

    /**
     * Static bridge used by both refresh listeners; it just forwards to the given activity's
     * loadBankCards.
     */
    public static void refresh(YinhangkaActivity activity) {
        activity.loadBankCards();
    }

    //加载bankList
    public final void loadBankCards() {
        //获取银行卡信息
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // Both onFailure overloads report code 404 with the same timeout text, whatever the HTTP
        // status, so the user sees one message for all transport errors.
        client.get("https://server.example/api/user/bank", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                try {
                    int code = object.optInt("code");
                    if (code == 200) {
                        // The list is cleared only after a code-200 response, so a failure keeps
                        // the previously shown cards.
                        bankList.clear();
                        JSONArray arr = object.optJSONArray("data");
                        // A missing "data" array yields an empty list, which message 200 turns
                        // into the no-data view.
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.optJSONObject(i);
                                BankCard card = new BankCard();
                                // optString returns an empty string for absent keys, so a partial
                                // card still shows with blank fields; a null array entry instead
                                // throws and is reported through the catch as code 500.
                                card.background = item.optString("background");
                                card.icon = item.optString("icon");
                                card.branch = item.optString("branch");
                                card.cardType = item.optString("cardType");
                                card.accountNo = item.optString("accountNo");
                                card.singleLimit = item.optString("singleLimit");
                                card.dayLimit = item.optString("dayLimit");
                                card.id = item.optString("id");
                                bankList.add(card);
                            }
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        messageHandler.sendMessage(message);
                    } else if (object.optInt("code") == 401) {
                        String mess = object.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = mess;
                        messageHandler.sendMessage(message);
                    } else {
                        String mess = object.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = mess;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
                super.onFailure(statusCode, headers, throwable, object);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every returning activity, whatever the request or result code, so a card
        // added in the add screen shows up.
        loadBankCards();
    }

    public void onclick(View v) {
        try {
            switch (v.getId()) {
                // Request code 3 is not checked on return; onActivityResult reloads for any
                // result.
                case R.id.iv_add:
                    Intent intent = new Intent(this, YinhangkaTianjiaActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                case R.id.tv_return:
                    // Returns result code 3 with an empty intent to whichever activity started
                    // this one.
                    setResult(3, new Intent());
                    finish();
                    break;
                case R.id.ll_bank_item:
                    // Each tap flips the panel, for example collapsed with the down arrow becomes
                    // visible with the up arrow and expanded set to true.
                    if (expanded) {
                        llBankName.setVisibility(View.GONE);
                        ivDown.setImageResource(R.drawable.yinhangka_down);
                        expanded = false;
                    } else {
                        llBankName.setVisibility(View.VISIBLE);
                        ivDown.setImageResource(R.drawable.yinhangka_up);
                        expanded = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Explicit reference to the enclosing activity; binding itself reads bankList and the
         * application context from the outer instance.
         */
        public YinhangkaActivity activity = YinhangkaActivity.this;
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yinhangka, parent, false);
            return new BankCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BankCardViewHolder viewHolder = (BankCardViewHolder) holder;
            // Position indexes bankList directly, so the list must not change between a structural
            // update and the following notifyDataSetChanged.
            final BankCard model = bankList.get(position);
            // Images load via the application context, so Glide requests are not tied to this
            // activity's lifecycle.
            Glide.with(getApplicationContext()).load(model.background).into(viewHolder.ivBackground);
            Glide.with(getApplicationContext()).load(model.icon).into(viewHolder.ivIcon);
            viewHolder.tvTitle.setText(model.branch);
            viewHolder.tvType.setText(model.cardType);
            viewHolder.tvCardNo.setText(model.accountNo);
            // A new listener per bind carries this adapter and the card bound at this position, so
            // a recycled row never keeps a stale card.
            viewHolder.clItem.setOnClickListener(new BankCardDetailClickListener(this, model));
        }

        @Override
        public int getItemCount() {
            return bankList.size();
        }

        public class BankCardViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout clItem;
            public ImageView ivBackground;
            public ImageView ivIcon;
            public TextView tvTitle;
            public TextView tvType;
            public TextView tvCardNo;

            /**
             * Looks up each child once per inflated row, so onBindViewHolder only sets values.
             */
            public BankCardViewHolder(View view) {
                super(view);
                ivBackground = view.findViewById(R.id.iv_bg);
                ivIcon = view.findViewById(R.id.iv_img);
                tvTitle = view.findViewById(R.id.tv_title);
                tvType = view.findViewById(R.id.tv_type);
                tvCardNo = view.findViewById(R.id.tv_kahao);
                clItem = view.findViewById(R.id.cl_item);
            }
        }

    }
}
