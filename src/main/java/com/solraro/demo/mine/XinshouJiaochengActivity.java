/*
 * Shows a pull-to-refresh list of tutorial entries loaded from the server. loadTutorials sends an
 * async GET with the saved token and parses the rows into the shared tutorials list. It then posts
 * a result code (200, 401, 404 or 500) to handler. The handler, created in onCreate, stops the
 * refresh spinner and then redraws the list, opens login or shows a toast. TutorialAdapter reads
 * the same tutorials list, and autoRefresh at the end of onCreate starts the first load once the
 * handler exists.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.callbacks.OpenAgreementClickListener;
import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinshouJiaochengActivity extends AppCompatActivity {

    /**
     * Set in onCreate; the handler ends both its refresh and load-more states after every
     * response, success or not.
     */
    public RefreshLayout refreshLayout;

    /**
     * Shared by the response callback, which replaces its contents, and TutorialAdapter, which
     * takes its size and rows from it. It starts empty, so the list shows nothing until the first
     * 200 result.
     */
    public ArrayList<BankCard> tutorials = new ArrayList<>();
    /**
     * Receives every result code from the response callbacks. It is assigned in onCreate before
     * autoRefresh, so a request started earlier would have nowhere to report.
     */
    public Handler handler;

    /**
     * Both refresh listeners go through this static entry, which only forwards to loadTutorials on
     * the given activity.
     */
    public static void refresh(XinshouJiaochengActivity activity) {
        activity.loadTutorials();
    }

    /**
     * Each call builds a new client and sends the saved login token as a header. Nothing is
     * returned: the outcome reaches the screen only as a message to handler, and each successful
     * response replaces the whole list.
     */
    public final void loadTutorials() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.service.example/api/user/help/tutor";
        asyncHttpClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing or non-numeric "code" makes optInt return 0, which falls to the
                    // final else. For example, {"code":403,"message":"x"} becomes what 500 with
                    // obj "x".
                    if (response.optInt("code") == 200) {
                        // Rows are collected apart and replace the list only after parsing
                        // succeeds, so any error keeps the old rows.
                        ArrayList<BankCard> loaded = new ArrayList<>();
                        // If "data" is missing or is not an array, this is null and the loop is
                        // skipped. The list is then cleared to empty and the result is still
                        // reported as 200.
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // optJSONObject gives null for an element that isn't an object.
                                // The field reads below then throw, and the catch reports 500 with
                                // the old rows kept.
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                BankCard tutorial = new BankCard();
                                // item1, item2 and item3 fill title, image URL and content.
                                // Missing keys become empty strings through optString instead of
                                // failing the parse.
                                tutorial.title = jsonObject.optString("item1");
                                tutorial.imageUrl = jsonObject.optString("item2");
                                tutorial.content = jsonObject.optString("item3");
                                loaded.add(tutorial);
                            }
                        }
                        // Clearing only after the loop finishes means the adapter never sees a
                        // half-built list from this response.
                        tutorials.clear();
                        tutorials.addAll(loaded);
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        // This server text is passed along, but the handler's 401 case shows its
                        // own fixed toast and never reads obj.
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 401;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    } else {
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 500;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a null row, ends up here as 500 with
                    // the timeout text.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same handling as the string variant, for failures that arrive with a JSON error
                // body.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinshou_jiaocheng);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        RecyclerView recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter stays a local; the handler below captures it and calls notifyDataSetChanged
        // on it for a 200 result.
        TutorialAdapter tutorialAdapter = new TutorialAdapter();
        recyclerView.setAdapter(tutorialAdapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // pulling to refresh and loading more both reload the whole list
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(XinshouJiaochengActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refresh(XinshouJiaochengActivity.this);
            }
        });
        // load more is switched off
        refreshLayout.setEnableLoadMore(false);
        // Each case stops both the refresh and the load-more state, so the spinner ends no matter
        // which gesture started the load.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // b(..) and a(..) end the refresh and load-more states
                    switch (msg.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tutorialAdapter.notifyDataSetChanged();
                            break;
                        case 401:
                            // The login screen is started on top while this screen stays open
                            // beneath it.
                            AppUtils.showToast(XinshouJiaochengActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent1 = new Intent(XinshouJiaochengActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Every path that sends 404 or 500 sets obj to a String, so toString
                            // here shows either the server's message or the fixed timeout text.
                            AppUtils.showToast(XinshouJiaochengActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(XinshouJiaochengActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // start the first refresh
        refreshLayout.autoRefresh();
    }

    /**
     * Only the return view is handled here, and it closes the screen; any other view id does
     * nothing.
     */
    public void onclick(View view) {
        try {
            if (view.getId() == R.id.tv_return) {
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer tutorials list directly, so the item count and rows always follow its
     * current contents. All rows share a single view type.
     */
    public class TutorialAdapter extends RecyclerView.Adapter {
        public XinshouJiaochengActivity activity = XinshouJiaochengActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = HttpHelper.inflate(parent, R.layout.item_xinshoujiaocheng, parent, false);
            return new TutorialViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TutorialViewHolder tutorialViewHolder = (TutorialViewHolder) holder;
            try {
                // Only the image is bound here. The whole row, including title and content, goes
                // to the click listener.
                BankCard tutorial = tutorials.get(position);
                // load the tutorial image into the item
                Glide.with(XinshouJiaochengActivity.this).load(tutorial.imageUrl).into(tutorialViewHolder.image);
                // The listener receives this adapter and the row bound at this position.
                tutorialViewHolder.itemLayout.setOnClickListener(new OpenAgreementClickListener(TutorialAdapter.this, tutorial));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return tutorials.size();
        }

        /**
         * Looks up the image and the clickable container once per inflated item, so rebinding does
         * no view searches.
         */
        public class TutorialViewHolder extends RecyclerView.ViewHolder {

            public ConstraintLayout itemLayout;
            public ImageView image;

            public TutorialViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_img);
                itemLayout = itemView.findViewById(R.id.cl_item);
            }
        }
    }
}
