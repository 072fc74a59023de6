/*
 * Shows one bid's purchase page: product figures, the user's wallet, a share-quantity picker with
 * live totals, and a tabbed area holding purchase records, a ranking list, a description and a
 * qualification text. onCreate fires the detail request and the first records page. Every network
 * callback posts a numbered Message to one Handler, which updates views on the thread that created
 * it: 200 renders details and then calls loadUserMoney, 201 fills the wallet and reveals the page,
 * 202/203 attach list adapters, and 401/404/500 report errors. The records and ranking lists share
 * the page and hasNextPage counters, so switching tabs resets both before loading.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyHorizontalProgressView;
import com.solraro.demo.R;
import com.solraro.demo.XieyiActivity;

import cz.msebera.android.httpclient.Header;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import app.entity.BankCard;
import app.home.PurchaseDetailsResponseHandler;
import app.net.http.support.HttpHelper;
import common.base.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseDetailsActivity extends AppCompatActivity {
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public Handler handler;
    /**
     * Both lists hold BankCard rows, but the two string slots carry different JSON keys per list:
     * records store count and addTime in countOrTime and timeOrRankId, rankings store lastTime and
     * rankId.
     */
    public ArrayList<BankCard> records = new ArrayList<>(), rankings = new ArrayList<>();
    public TextView buyTab, rankTab, projectTab, guaranteeTab, descriptionView, qualificationView, payAmountView, expectedVoucherView, protocolView;
    public EditText numberInput;
    /**
     * tabType picks what a load-more pull fetches (1 records, 2 rankings, anything else nothing);
     * page is the next page to request, shared by both lists; count is the chosen share quantity
     * last read by updateAmounts.
     */
    public int tabType = 1, page = 1, pageSize = 20, yearRate, months, totalShares, soldShares, maxPerPurchase, count = 1;
    /**
     * Shared paging flag: false means the next successful list response replaces the list instead
     * of appending to it.
     */
    public Boolean hasNextPage = false;
    public String bidId, voucher, moneyFree, agreementUrl, expectedVoucher, payAmount,
            title, sharePrice, category, profit, description, qualification, extraInfo;
    public double rateValue;
    /**
     * Purchase gate, set only by onActivityResult after the protocol screen returns.
     */
    public boolean protocolRead = false;

    /**
     * Recomputes the totals from the quantity box: payAmount = count × sharePrice and
     * expectedVoucher = rateValue × count × months, both formatted to two decimals. Example: box
     * "3", sharePrice "100", rateValue 0.5, months 12 gives "300.00" and "18.00". Every quantity
     * button calls this, and so does the 200 message; count only changes when this method runs.
     */
    public void updateAmounts() {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // A blank or non-numeric box throws here, so count, both strings and both views keep
            // their previous values; a failure while parsing sharePrice leaves count updated but
            // the amounts stale.
            count = Integer.parseInt(numberInput.getText().toString());
            payAmount = decimalFormat.format(count * Double.parseDouble(sharePrice));
            expectedVoucher = decimalFormat.format(rateValue * count * months);
            payAmountView.setText(Html.fromHtml("充值金额：" + "<font color=\"#ff5a00\">" + payAmount + "</font>" + "元"));
            expectedVoucherView.setText(Html.fromHtml("预期代金券：" + "<font color=\"#ff5a00\">" + expectedVoucher + "</font>" + "元"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click handler for the layout's views, dispatched on view id; any exception, such as a
     * non-numeric quantity, is printed and the click is ignored.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                // Records tab: shows the list and resets page to 1 and hasNextPage to false, so
                // the reply replaces the list instead of appending to the other tab's rows.
                case R.id.tv_goumai:
                    setTextColor(view);
                    recyclerView.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.INVISIBLE);
                    qualificationView.setVisibility(View.INVISIBLE);
                    tabType = 1;
                    page = 1;
                    hasNextPage = false;
                    loadRecords();
                    break;
                // Rankings tab: same reset as the records tab, then loads rankings into the shared
                // list view.
                case R.id.tv_paihang:
                    setTextColor(view);
                    recyclerView.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.INVISIBLE);
                    qualificationView.setVisibility(View.INVISIBLE);
                    tabType = 2;
                    page = 1;
                    hasNextPage = false;
                    loadRankings();
                    break;
                // Project and guarantee tabs only swap which text view is visible; no request is
                // made and tabType keeps its last list value for load-more pulls.
                case R.id.tv_xiangmu:
                    setTextColor(view);
                    descriptionView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    qualificationView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_baozhang:
                    setTextColor(view);
                    qualificationView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    descriptionView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_sub:
                    // Decrement is clamped at 1. Example: "1" gives 0, which is raised back to 1.
                    Integer subVal = Integer.parseInt(numberInput.getText().toString().trim()) - 1;
                    if (subVal < 1) {
                        subVal = 1;
                    }
                    numberInput.setText(subVal.toString());
                    updateAmounts();
                    break;
                case R.id.iv_add:
                    // Increment is clamped at maxPerPurchase. Example: with a limit of 5, "5"
                    // gives 6, which is lowered back to 5.
                    Integer addVal = Integer.parseInt(numberInput.getText().toString().trim()) + 1;
                    if (addVal > maxPerPurchase) {
                        addVal = maxPerPurchase;
                    }
                    numberInput.setText(addVal.toString());
                    updateAmounts();
                    break;
                // Preset buttons write a fixed quantity without checking maxPerPurchase.
                case R.id.tv_add3:
                    numberInput.setText("3");
                    updateAmounts();
                    break;
                case R.id.tv_add5:
                    numberInput.setText("5");
                    updateAmounts();
                    break;
                case R.id.tv_add10:
                    numberInput.setText("10");
                    updateAmounts();
                    break;
                case R.id.tv_add20:
                    numberInput.setText("20");
                    updateAmounts();
                    break;
                case R.id.tv_add30:
                    numberInput.setText("30");
                    updateAmounts();
                    break;
                case R.id.tv_chongzhi:
                    Intent intent = new Intent(this, ChongzhiActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_protocol:
                    // Opened for a result so that returning from the agreement page triggers
                    // onActivityResult, which marks the protocol as read.
                    Intent intent1 = new Intent(this, XieyiActivity.class);
                    intent1.putExtra("title", "协议详情");
                    intent1.putExtra("url", agreementUrl);
                    startActivityForResult(intent1, 0);
                    break;
                case R.id.tv_lijiqg:
                    // Purchase is blocked with a toast until protocolRead is true.
                    if (!protocolRead) {
                        AppUtils.showToast(this, "请仔细阅读协议");
                        break;
                    }
                    // Passes the computed amounts, the wallet values from loadUserMoney and the
                    // product numbers to the payment screen; payAmount and expectedVoucher stay
                    // null if updateAmounts never succeeded.
                    Intent intent2 = new Intent(this, ZhifuActivity.class);
                    intent2.putExtra("num", count);
                    intent2.putExtra("jine", payAmount);
                    intent2.putExtra("daijinquan", expectedVoucher);
                    intent2.putExtra("id", bidId);
                    intent2.putExtra("moneyFree", moneyFree);
                    intent2.putExtra("voucher", voucher);
                    intent2.putExtra("month", months);
                    intent2.putExtra("yearRate", yearRate);
                    intent2.putExtra("agreementUrl", agreementUrl);
                    // The row's product data (room types, lease fields, month and yearRate as longs).
                    intent2.putExtras(getIntent());
                    // Because putExtras runs after the puts above, any extra from the launching
                    // intent with the same key, such as "id", "month" or "yearRate", replaces the
                    // value set here.
                    startActivity(intent2);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a started-for-result activity marks the protocol as read, whatever the
        // request or result code; the only such launch here is the protocol screen with code 0.
        protocolRead = true;
        protocolView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.purchase_detail_select),
                null, null, null);
    }

    // 点击按钮后改变颜色以及状态
    public void setTextColor(View view) {
        // Greys and re-enables all four tabs, then highlights and disables the tapped one, so a
        // second tap on the active tab delivers no click and does not reload it.
        buyTab.setTextColor(getResources().getColor(R.color.colorBlack6));
        rankTab.setTextColor(getResources().getColor(R.color.colorBlack6));
        projectTab.setTextColor(getResources().getColor(R.color.colorBlack6));
        guaranteeTab.setTextColor(getResources().getColor(R.color.colorBlack6));
        ((TextView) view).setTextColor(getResources().getColor(R.color.colorBlue));
        buyTab.setEnabled(true);
        rankTab.setEnabled(true);
        projectTab.setEnabled(true);
        guaranteeTab.setEnabled(true);
        view.setEnabled(false);
    }

    // 充值部分钱包金额
    public final void loadUserMoney() {
        // Wallet request sent with the token header; on code 200 it stores moneyFree and voucher
        // and posts 201, which the Handler turns into the balance views.
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://api.platform.example/api/user/money", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                try {
                    // Outcomes map to Handler codes: 200 goes to 201, 401 asks for a fresh login,
                    // and any other code goes to 500 with the server message.
                    if (response.optInt("code") == 200) {
                        JSONObject jsonData = response.optJSONObject("data");
                        moneyFree = jsonData.optString("moneyFree");
                        voucher = jsonData.optString("voucher");
                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    } else {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A missing "data" object makes jsonData null and throws, which is reported
                    // through 500 with the timeout text.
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
                // Both onFailure overloads, one with a JSON body and one with a plain string, post
                // 404 with the same timeout text.
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches one page of purchase records for bidId using the current page and pageSize, appends
     * or replaces rows in records, and advances the paging state.
     */
    public final void loadRecords() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        StringBuilder url = HttpHelper.newBuilder("");
        url = HttpHelper.appendParam(url, page, params, "page", "");
        url = HttpHelper.appendParam(url, pageSize, params, "pageSize", "https://api.platform.example/api/bid/record/");
        // The bid id is appended last, so the request path ends with bidId.
        url.append(bidId);
        client.get(url.toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject jsonData = response.optJSONObject("data");
                        JSONArray jsonList = jsonData.optJSONArray("list");
                        // hasNextPage still holds the previous response's value here: false (first
                        // page or after a tab reset) clears the old rows, true appends the new
                        // page to them.
                        if (!hasNextPage) {
                            records.clear();
                        }
                        if (jsonList != null) {
                            JSONObject jsonObject;
                            for (int j = 0; j < jsonList.length(); j++) {
                                jsonObject = jsonList.optJSONObject(j);
                                BankCard record = new BankCard();
                                record.avatar = jsonObject.optString("avator");
                                record.mobile = jsonObject.optString("mobile");
                                record.money = jsonObject.optString("money");
                                record.countOrTime = jsonObject.optString("count");
                                record.timeOrRankId = jsonObject.optString("addTime");
                                records.add(record);
                            }
                        }
                        // Example: page 1 answers hasNextPage true, so page becomes 2 and
                        // load-more is enabled; the next pull appends page 2. When the server
                        // reports no further page, page returns to 1 and load-more is turned off.
                        hasNextPage = jsonData.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            // 还有下一页 page页码加1，同时设置上拉加载可用
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // 202 makes the Handler build a fresh RecordAdapter over records.
                        Message msg = Message.obtain();
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    } else {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = error;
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
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same paging flow as loadRecords against the ranking endpoint, filling rankings and posting
     * 203.
     */
    public final void loadRankings() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        StringBuilder url = HttpHelper.newBuilder("");
        url = HttpHelper.appendParam(url, page, params, "page", "");
        url = HttpHelper.appendParam(url, pageSize, params, "pageSize", "https://api.platform.example/api/bid/rank/");
        url.append(bidId);
        client.get(url.toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject jsonData = response.optJSONObject("data");
                        JSONArray jsonList = jsonData.optJSONArray("list");
                        // hasNextPage false means a first page or a tab reset, so earlier rankings
                        // are dropped before appending.
                        if (!hasNextPage) {
                            rankings.clear();
                        }
                        if (jsonList != null) {
                            JSONObject jsonObject;
                            for (int j = 0; j < jsonList.length(); j++) {
                                jsonObject = jsonList.optJSONObject(j);
                                BankCard record = new BankCard();
                                record.avatar = jsonObject.optString("avator");
                                record.mobile = jsonObject.optString("mobile");
                                record.money = jsonObject.optString("money");
                                // For rankings, countOrTime holds lastTime and timeOrRankId holds
                                // rankId, which RankingAdapter reads accordingly.
                                record.countOrTime = jsonObject.optString("lastTime");
                                record.timeOrRankId = jsonObject.optString("rankId");
                                rankings.add(record);
                            }
                        }
                        hasNextPage = jsonData.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            // 还有下一页 page页码加1，同时设置上拉加载可用
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // 203 swaps in a RankingAdapter and reuses the layout manager set by an
                        // earlier 202.
                        Message msg = Message.obtain();
                        msg.what = 203;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    } else {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = error;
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
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    // 购买记录
    public class RecordAdapter extends RecyclerView.Adapter {
        /**
         * Caches the row views once per holder so binding does not repeat the lookups.
         */
        public class RecordHolder extends RecyclerView.ViewHolder {
            public ImageView faceView;
            public TextView phoneView, moneyView, dateView;

            public RecordHolder(View itemView) {
                super(itemView);
                faceView = (ImageView) itemView.findViewById(R.id.iv_face);
                phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
                moneyView = (TextView) itemView.findViewById(R.id.tv_money);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built from item_purchase_details through HttpHelper.inflate.
            return new RecordHolder(HttpHelper.inflate(parent, R.layout.item_purchase_details, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecordHolder recordHolder = (RecordHolder) holder;
            try {
                BankCard record = records.get(position);
                ((RequestBuilder) Glide.with(PurchaseDetailsActivity.this)
                        .load(record.avatar)
                        .placeholder(R.drawable.purchase_detail_face))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(recordHolder.faceView);
                recordHolder.phoneView.setText(record.mobile);
                String money = record.money;
                String count = record.countOrTime;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // The amount shown is money × count. Example: money "100" and count "3" show
                // "300.00元".
                recordHolder.moneyView.setText(decimalFormat.format(Double.parseDouble(money) * Double.parseDouble(count)) + "元");
                recordHolder.dateView.setText(record.timeOrRankId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows records, so a new adapter shows whatever loadRecords has
            // accumulated.
            return records.size();
        }

    }

    // 排行榜，前三名显示图标
    public class RankingAdapter extends RecyclerView.Adapter {
        /**
         * Holder for ranking rows, adding a rank icon and a rank number view to the avatar, phone,
         * amount and time views.
         */
        public class RankingHolder extends RecyclerView.ViewHolder {
            public ImageView rankIcon, faceView;
            public TextView rankText, phoneView, moneyView, dateView;

            public RankingHolder(View itemView) {
                super(itemView);
                rankIcon = (ImageView) itemView.findViewById(R.id.iv_ranking);
                rankText = (TextView) itemView.findViewById(R.id.tv_ranking);
                faceView = (ImageView) itemView.findViewById(R.id.iv_face);
                phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
                moneyView = (TextView) itemView.findViewById(R.id.tv_money);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RankingHolder(HttpHelper.inflate(parent, R.layout.item_purchase_details_ranking, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RankingHolder rankingHolder = (RankingHolder) holder;
            try {
                switch (position) {
                    case 0:
                        rankingHolder.rankIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        rankingHolder.rankIcon.setImageResource(R.drawable.purchase_details_2);
                        rankingHolder.rankIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        rankingHolder.rankIcon.setImageResource(R.drawable.purchase_details_3);
                        rankingHolder.rankIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        rankingHolder.rankText.setText((position + 1) + "");
                        rankingHolder.rankText.setVisibility(View.VISIBLE);
                        break;
                }
                BankCard ranking = rankings.get(position);
                ((RequestBuilder) Glide.with(PurchaseDetailsActivity.this)
                        .load(ranking.avatar)
                        .placeholder(R.drawable.purchase_detail_face))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(rankingHolder.faceView);
                rankingHolder.phoneView.setText(ranking.mobile);
                // Ranking amounts are shown as sent, without the quantity multiplication used for
                // records.
                rankingHolder.moneyView.setText(ranking.money + "元");
                // Shows lastTime, which loadRankings stored in countOrTime.
                rankingHolder.dateView.setText(ranking.countOrTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reports a fixed 15 rows rather than rankings.size().
            return 15;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scroll view stays hidden until message 201 arrives, so the page appears only after
        // both the detail and the wallet responses.
        setContentView(R.layout.activity_purchase_details);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        Intent intent = getIntent();
        bidId = intent.getStringExtra("id");
        TextView titleView = findViewById(R.id.tv_title);
        TextView rateView = findViewById(R.id.tv_rate);
        TextView monthView = findViewById(R.id.tv_month);
        TextView moneyView = findViewById(R.id.tv_money);
        MyHorizontalProgressView progressView = findViewById(R.id.myhprogress);
        TextView typeView = findViewById(R.id.tv_leixing);
        TextView profitView = findViewById(R.id.tv_lirun);
        TextView money2View = findViewById(R.id.tv_yue2);
        TextView money5View = findViewById(R.id.tv_yue5);
        TextView remainView = findViewById(R.id.tv_shengyu);
        TextView totalSharesView = findViewById(R.id.tv_zhongfenshu);
        TextView maxPerPurchZView = findViewById(R.id.tv_select_max);
        payAmountView = findViewById(R.id.tv_zongji);
        expectedVoucherView = findViewById(R.id.tv_yunqi);
        protocolView = findViewById(R.id.tv_protocol);
        numberInput = findViewById(R.id.et_number);
        buyTab = findViewById(R.id.tv_goumai);
        rankTab = findViewById(R.id.tv_paihang);
        projectTab = findViewById(R.id.tv_xiangmu);
        guaranteeTab = findViewById(R.id.tv_baozhang);
        descriptionView = findViewById(R.id.tv_shuoming);
        qualificationView = findViewById(R.id.tv_zizhi);
        NestedScrollView scrollView = findViewById(R.id.ns_scrollview);
        scrollView.setVisibility(View.INVISIBLE);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more pulls continue whichever list tabType selects; the records and rankings
        // loaders each enable or disable load-more from hasNextPage.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                if (tabType == 1) {
                    loadRecords();
                } else if (tabType == 2) {
                    loadRankings();
                }
            }
        });
        // Pull-to-refresh is off; only load-more paging is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        recyclerView = findViewById(R.id.rv_recyclerview);
        // Created on the main thread in onCreate, so messages from the network callbacks are
        // handled there and may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Runs for every message, so whichever response arrives first dismisses the
                    // loading indicator.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        // 项目部分
                        case 200:
                            // 赋值
                            titleView.setText(title);
                            // Renders the product fields, which must already hold their values
                            // when 200 arrives; this case reads them and never assigns them.
                            rateView.setText(yearRate + "%");
                            monthView.setText(months + "个月");
                            moneyView.setText(sharePrice + "元/份");
                            // Integer percentage. Example: 30 sold of 120 gives 25. A totalShares
                            // of 0 throws, and the catch below skips the rest of this case,
                            // including loadUserMoney.
                            progressView.setProgress(soldShares * 100 / totalShares);
                            typeView.setText(category);
                            profitView.setText(profit);
                            remainView.setText("剩余" + (totalShares - soldShares) + "份");
                            totalSharesView.setText("/总份数" + totalShares + "份");
                            maxPerPurchZView.setText("（注：单次充值限" + maxPerPurchase + "份）");
                            // 赋值充值金额和预期代金券数数量
                            updateAmounts();
                            // 描述和资质
                            descriptionView.setText(description);
                            qualificationView.setText(qualification);
                            // 加载用户的代金券和钱包金额
                            loadUserMoney();
                            break;
                        // 钱包余额及可购买份数
                        case 201:
                            money2View.setText(moneyFree);
                            // Number of whole shares the free balance covers, truncated by the int
                            // cast. Example: "250.00" at "100" per share gives 2.
                            money5View.setText((int) (Double.parseDouble(moneyFree) / Double.parseDouble(sharePrice)) + "");
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        // 购买记录
                        case 202:
                            // Each records response replaces the adapter, so the list shows all of
                            // records as accumulated so far.
                            LinearLayoutManager manager = new LinearLayoutManager(PurchaseDetailsActivity.this);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setAdapter(new RecordAdapter());
                            break;
                        case 203:
                            recyclerView.setAdapter(new RankingAdapter());
                            break;
                        case 401:
                            // Opens the login screen on top; this activity is not finished.
                            AppUtils.showToast(PurchaseDetailsActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(PurchaseDetailsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            AppUtils.showToast(PurchaseDetailsActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(PurchaseDetailsActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The detail request and the first records page are fired together, so their responses may
        // arrive in either order.
        AppUtils.initLoading(this);
        AppUtils.showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        StringBuilder url = HttpHelper.buildUrl(client, "token", AppUtils.token, "https://api.platform.example/api/bid/detail/");
        url.append(bidId);
        // The detail response is handled by PurchaseDetailsResponseHandler, which is given this
        // activity.
        client.get(url.toString(), null, new PurchaseDetailsResponseHandler(this));
        loadRecords();
    }
}
