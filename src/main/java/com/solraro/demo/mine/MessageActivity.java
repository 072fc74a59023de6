/*
 * Shows a paged list of messages from the backend, with pull-to-refresh and load-more.
 * loadMessages sends a GET with the saved token and the current page, fills the shared messages
 * list from the JSON reply, updates page and hasNextPage, and posts a status code to handler.
 * handler is created in onCreate and reacts to that code. On success it ends the refresh or
 * load-more animation, toggles the empty view and redraws the list. On failure it shows a toast,
 * and on 401 it also opens the login screen. The inner adapter reads the same messages list, and
 * the view learns of changes only when the 200 message calls notifyDataSetChanged.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.callbacks.MessageDetailClickListener;
import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public ImageView hintImage;
    /**
     * Next page to request, starting at 1. It goes up by one after a reply that reports more
     * pages, and goes back to 1 on refresh or after the last page.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Holds the last reply's value, and loadMessages reads it before parsing a new reply: false
     * means replace messages with a fresh first page, true means append the following page.
     */
    public Boolean hasNextPage = false;
    /**
     * Backing list for the adapter; each entry is filled from the reply fields id, type, status,
     * title, addTime and content.
     */
    public ArrayList<BankCard> messages = new ArrayList<BankCard>();//短信。
    public Handler handler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hintImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Adapter over the activity's messages list. Each row gets an icon and heading chosen by type,
     * a red point chosen by status, and the item's title and time, and clicks go to
     * MessageDetailClickListener.
     */
    public class MessageClickHandler extends RecyclerView.Adapter<MessageClickHandler.MessageViewHolder> {
        public MessageActivity activity = MessageActivity.this;

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, final int position) {
            try {
                BankCard b = messages.get(position);
                // optString stores an empty string for a missing key, so only a type of exactly
                // "0" gets the system icon and heading; any other value, empty included, takes the
                // other branch.
                if (b.type.equals("0")) {
                    holder.icon.setImageResource(R.drawable.message_xitong);
                    holder.title.setText("系统消息");
                }else{
                    holder.icon.setImageResource(R.drawable.message_huodong);
                    holder.title.setText("活动消息");
                }
                // Status "0" shows the red point; any other value hides it with INVISIBLE, which
                // keeps its layout space so rows stay aligned.
                if (b.status.equals("0")){
                    holder.redPoint.setVisibility(View.VISIBLE);
                }else{
                    holder.redPoint.setVisibility(View.INVISIBLE);
                }
                holder.subtitle.setText(b.title);
                holder.date.setText(b.addTime);
                // A new listener is set on every bind, so a recycled holder's click refers to the
                // item bound at that moment.
                holder.itemLayout.setOnClickListener(new MessageDetailClickListener(this,b,holder));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout params are built for it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            MessageViewHolder mvh = new MessageViewHolder(v);
            return mvh;
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder{
            public ImageView icon;
            public TextView title;
            public TextView subtitle;
            public TextView date;
            public ImageView redPoint;
            public ConstraintLayout itemLayout;

            /**
             * Child views are looked up once per holder, so binding does not search the view tree
             * again.
             */
            public MessageViewHolder(View view){
                super(view);
                icon = (ImageView)view.findViewById(R.id.iv_img);
                redPoint = (ImageView)view.findViewById(R.id.iv_message_redpoint);
                title = (TextView)view.findViewById(R.id.tv_title);
                subtitle = (TextView)view.findViewById(R.id.tv_title2);
                date = (TextView)view.findViewById(R.id.tv_date);
                itemLayout = (ConstraintLayout)view.findViewById(R.id.cl_item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        // setStatusBarColor exists only from API 21, so the transparent status bar setup is
        // skipped on older versions.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            //让应用主题内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            //设置状态栏颜色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        final LinearLayout noDataLayout = (LinearLayout)findViewById(R.id.ll_no_data);
        final NestedScrollView scrollView = (NestedScrollView)findViewById(R.id.ns_scrollview);
        // Kept hidden until the first 200 reply, so no empty list shows while the first load runs.
        scrollView.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView)findViewById(R.id.rv_recyclerview);
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting hasNextPage makes the next successful reply clear messages before
                // adding page 1, instead of appending to old rows.
                page = 1;
                hasNextPage = false;
                loadMessages();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page stored after the previous reply. For example, after page 1
                // reported more pages, page is 2 and its rows are appended.
                loadMore(MessageActivity.this);
            }
        });
        // Load-more stays off until a reply reports hasNextPage true.
        refreshLayout.setEnableLoadMore(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        final MessageClickHandler adapter = new MessageClickHandler();
        recyclerView.setAdapter(adapter);
        // Created without a Looper argument, this Handler is bound to the thread running onCreate,
        // the main thread, so every view update below happens there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try{

                    // what carries a status chosen by loadMessages: 404 for a failed request, 500
                    // for a server error code or a parse exception, 401 for an expired login, 200
                    // for success. Both finishRefresh and finishLoadMore are called because either
                    // animation may be the one running.
                    switch (msg.what){
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(MessageActivity.this, msg.obj.toString());
                            break;
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // The empty view follows the list size after the reply: a first page
                            // with no items shows it, and any rows hide it.
                            if(messages.size() > 0){
                                noDataLayout.setVisibility(View.GONE);
                            }else{
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(MessageActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(MessageActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // The login screen opens on top; this activity is not finished and
                            // stays in the back stack.
                            Intent intent = new Intent(MessageActivity.this,LoginActivity.class);
                            startActivity(intent);
                            break;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            };
        };
        // Starts the refresh animation and fires the onRefresh listener above, so page 1 loads as
        // soon as the screen opens.
        refreshLayout.autoRefresh();
    }
    /**
     * Dispatches clicks by view id. The return control sets result code 3 with an empty Intent for
     * the screen that started this one, then closes.
     */
    public void onclick(View v){
        try{
            switch (v.getId()){
                case R.id.tv_return:
                    MessageActivity.this.setResult(3,new Intent());
                    MessageActivity.this.finish();
                    break;

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Static wrapper that only calls loadMessages on the given activity.
     */
    public static void loadMore(MessageActivity p) {
        p.loadMessages();
    }

    /**
     * 获取短信列表
     */
    public final void loadMessages(){
        // A new client is made for each call, and the token header carries the login token held in
        // AppUtils.
        final AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        //请求参数
        RequestParams params = new RequestParams();
        // Both values are sent as strings in the query.
        params.add("page", "" + page);
        params.add("pageSize", "" + pageSize);
        client.get("https://app.backend.example/api/message/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                try{
                    // Codes other than 200 and 401 post 500 with the server's message.
                    if(response.optInt("code") == 200){
                        JSONObject data = response.optJSONObject("data");
                        // If the reply has no data object, this line throws and the catch below
                        // posts 500 instead.
                        JSONArray jsonArray = data.optJSONArray("list");
                        // hasNextPage still holds the previous reply's value here. It is false
                        // after a refresh or the last page, so the list is replaced, and true
                        // while paging, so rows are added.
                        if(!hasNextPage){
                            messages.clear();
                        }
                        if(jsonArray != null){
                            for(int i = 0 ; i < jsonArray.length() ; i++){
                                JSONObject item = jsonArray.optJSONObject(i);
                                BankCard temp = new BankCard();
                                temp.id = item.optString("id");
                                temp.type = item.optString("type");
                                temp.status = item.optString("status");
                                temp.title = item.optString("title");
                                temp.addTime = item.optString("addTime");
                                temp.content = item.optString("content");
                                messages.add(temp);
                            }
                        }
                        // optBoolean gives false when the key is missing, which ends paging.
                        hasNextPage = data.optBoolean("hasNextPage");
                        // Example: page 1 arrives with hasNextPage true, so page becomes 2 and
                        // load-more turns on. When page 2 then reports false, page goes back to 1
                        // and load-more turns off.
                        if(hasNextPage){
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        }else{
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // Posted only after messages, page and hasNextPage are updated, so the
                        // handler sees the final state.
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }else if(response.optInt("code") == 401){
                        //token失效，重新登录
                        String reason =  response.optString("message");
                        // The server's message is attached, but the 401 branch of handler shows
                        // its own fixed text.
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = reason;
                        handler.sendMessage(msg);
                    }else{
                        String reason =  response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = reason;
                        handler.sendMessage(msg);
                    }
                }catch (Exception ex){
                    // Any exception while reading the reply is posted as 500 with a fixed message.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Both onFailure overloads post 404 with the same fixed text, so whichever one the
                // library calls, the handler ends the animations and shows a toast.
                super.onFailure(statusCode, headers, res, t);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                super.onFailure(statusCode, headers, t, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }
}
