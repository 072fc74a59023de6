/*
 * Lists one seller's reviews page by page, fetched from a hotel or a food endpoint chosen by the
 * isHotel extra. onCreate wires a refresh layout: pull-to-refresh resets paging, and load-more
 * calls the same loader. The loader's async GET turns each JSON review into a BankCard in the
 * shared comments list, advances or resets currentPage, and posts a what code of 200, 404 or 500
 * to handler. handler runs on the main thread, ends the refresh and load-more animations, and then
 * either refreshes CommentAdapter or shows a toast. Each review row nests a one-item
 * ImageGridAdapter that shows the review's images in a nine-place grid.
 */
package com.solraro.demo.home;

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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tikeyc.tnineplacegridviewlibrary.TNinePlaceGridView.TNinePlaceGridView;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import common.base.util.AppUtils;
import app.entity.BankCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public fields below are state shared by the two loaders, the refresh listeners, handler and
 * CommentAdapter; the network callbacks change them and binding reads them.
 */
public class ZaixianDianpingActivity extends AppCompatActivity {

    /**
     * Read from the sellerId extra in onCreate. The hotel loader puts it in the URL path, and the
     * food loader sends it as a query parameter.
     */
    public String sellerId;
    /**
     * Read from the isHotel extra with a default of false, so a missing extra selects
     * loadFoodComments for both refresh and load-more.
     */
    public boolean isHotel;
    /**
     * 1-based page number sent with the next request. A first page that reports a next page raises
     * it to 2, and a later page that reports none sets it back to 1, as does a refresh.
     */
    public int currentPage = 1;
    /**
     * Sent unchanged with every request; the code does not compare the number of rows returned
     * against it.
     */
    public int pageSize = 20;
    /**
     * Doubles as the append flag: a success handler keeps the existing comments only when this is
     * true, so it must be false before a first-page load. It is set from the response's
     * hasNextPage, which counts as false when missing.
     */
    public Boolean hasNextPage = false;
    /**
     * Backing list for CommentAdapter. The success handlers clear it or append to it, and the
     * adapter only learns of the change when handler processes a 200 message.
     */
    public ArrayList<BankCard> comments = new ArrayList<>();
    /**
     * Assigned in onCreate before any load starts. The success handlers switch its load-more on or
     * off, and handler ends its animations.
     */
    public RefreshLayout refreshLayout;
    /**
     * Created in onCreate. Every loader outcome is reported as a Message to it, so it must be set
     * before the first load, which autoRefresh starts at the end of onCreate.
     */
    public Handler handler;

    /**
     * Shows one row per entry in comments, inflated from item_meishi_xiangqing2 and bound by
     * position.
     */
    public class CommentAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meishi_xiangqing2, parent, false);
            CommentAdapter.CommentViewHolder holder = new CommentAdapter.CommentViewHolder(view);
            return holder;
        }

        /**
         * The rating is parsed before the content and images are set. An empty rate shows as 0. A
         * rate that is not numeric throws here, the catch keeps the list running, and that row keeps
         * whatever content and images its recycled view held before.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            // The cast holds because onCreateViewHolder only ever creates CommentViewHolder.
            CommentAdapter.CommentViewHolder holder = (CommentAdapter.CommentViewHolder)h;
            try {
                BankCard comment = comments.get(position);
                // Glide shows the placeholder until the avatar loads and crops the image to a
                // circle. Passing the activity ties the request to the activity's lifecycle.
                Glide.with(ZaixianDianpingActivity.this)
                        .load(comment.avatar)
                        .placeholder(R.drawable.purchase_detail_face)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(holder.avatarView);
                holder.userNameView.setText(comment.userName);
                holder.dateView.setText(comment.addTime);
                holder.ratingBar.setRating(comment.rate.isEmpty() ? 0f : Float.parseFloat(comment.rate));
                holder.contentView.setText(comment.review);
                // A fresh layout manager and adapter are set on each bind because the row view is
                // recycled between reviews with different image lists.
                if (comment.images.size() > 0) {
                    // A single vertical span stacks the nested items. ImageGridAdapter always
                    // reports one item, and that item holds the whole image grid.
                    holder.imageListView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
                    ImageGridAdapter adapter = new ImageGridAdapter(comment.images);
                    holder.imageListView.setAdapter(adapter);
                    holder.imageListView.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the nested list matters on recycled views, which could still show an
                    // earlier review's images.
                    holder.imageListView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Holds the six views that onBindViewHolder fills: avatar, name, rating, date, review text
         * and the nested image list.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder{
            public ImageView avatarView;
            public TextView userNameView;
            public RatingBar ratingBar;
            public TextView dateView;
            public TextView contentView;
            public RecyclerView imageListView;

            public CommentViewHolder(@NonNull View itemView) {
                super(itemView);
                TextView ss_comment_title;
                LinearLayout ss_expand_layout;
                TextView ss_expand_text;
                ImageView ss_image_more2;
                ConstraintLayout ss_reply;
                TextView ss_reply_content;
                avatarView = itemView.findViewById(R.id.iv_face);
                userNameView = itemView.findViewById(R.id.tv_name);
                ratingBar = itemView.findViewById(R.id.rb_fenshu);
                dateView = itemView.findViewById(R.id.tv_date);
                ss_comment_title = itemView.findViewById(R.id.tv_title);
                contentView = itemView.findViewById(R.id.tv_pinglun);
                ss_expand_layout = itemView.findViewById(R.id.ll_zhankai);
                ss_expand_text = itemView.findViewById(R.id.tv_zhankai);
                ss_image_more2 = itemView.findViewById(R.id.iv_down);
                imageListView = itemView.findViewById(R.id.rv_recyclerview2);
                ss_reply = itemView.findViewById(R.id.cl_reply);
                ss_reply_content = itemView.findViewById(R.id.tv_reply_content);
            }
        }
    }

    /**
     * Adapter for the nested image list of one review. It always has exactly one item, and that
     * item's nine-place grid receives every image name of the review.
     */
    public class ImageGridAdapter extends RecyclerView.Adapter {


        /**
         * The caller's list, here the images parsed for one review; the constructor stores the
         * reference without copying it.
         */
        public ArrayList<String> imageNames;

        public ImageGridAdapter(ArrayList<String> imageNames) {
            this.imageNames = imageNames;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_pingjia3, parent, false);
            ImageGridViewHolder holder = new ImageGridViewHolder(view);
            return holder;
        }

        public class ImageGridViewHolder extends RecyclerView.ViewHolder {
            /**
             * The grid that displays all of the review's images.
             */
            public TNinePlaceGridView nineGridView;

            public ImageGridViewHolder(@NonNull View itemView) {
                super(itemView);
                ImageView ss_image_default = itemView.findViewById(R.id.iv_left);
                ImageView ss_image_long = itemView.findViewById(R.id.iv_center);
                ImageView ss_image_wide = itemView.findViewById(R.id.iv_right);
                nineGridView = itemView.findViewById(R.id.ninePlaceGridView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageGridViewHolder listHolder = (ImageGridViewHolder) holder;
            try {
                ((ImageGridViewHolder) holder).nineGridView.setVerticalSpacing(30);
                // The names are copied into a List<Object> before being handed to setImageNames,
                // since in Java generics an ArrayList<String> is not a List<Object>.
                List<Object> imageList = new ArrayList<>();
                imageList.addAll(imageNames);
                ((ImageGridViewHolder) holder).nineGridView.setImageNames(imageList);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at one, so the single row carries the whole grid however many images there
            // are. A review with no images never reaches this adapter, because CommentAdapter
            // hides the nested list instead.
            return 1;
        }
    }
    /**
     * Requests the current page of hotel reviews, with sellerId as the last path segment and
     * token, page and pageSize as query parameters. The result is reported only through handler:
     * 200 after the list was updated, 500 for a non-200 code or a parsing failure, and 404 for a
     * transport failure.
     */
    public final void loadHotelComments() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);
        params.add("page", "" + currentPage);
        params.add("pageSize", "" + pageSize);
        String url = "https://service.example/api/hotel/comment/" + sellerId;
        // JsonHttpResponseHandler picks a callback by what the body parses to. Both onFailure
        // overloads are overridden, so a failure with a JSON body and one with a plain-text body
        // each post 404.
        client.get(url, params,new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                // handler builds its toast from msg.obj, so every failure message carries a
                // string.
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // optInt yields 0 when code is missing or not a number, and that falls to the
                    // else branch.
                    int code  = response.optInt("code");
                    if (code == 200) {
                        // Start over unless a further page is being appended
                        if (!hasNextPage) {
                            comments.clear();
                        }
                        // A missing data object makes the next line throw, and the catch reports
                        // 500. The list may already have been cleared by then, but no 200 is sent,
                        // so the adapter is not notified.
                        JSONObject data = response.optJSONObject("data");
                        JSONArray ss_list = data.optJSONArray("list");
                        // With no list array nothing is added, yet hasNextPage is still read and
                        // 200 is still sent. A first-page response without a list therefore shows
                        // an empty screen.
                        if (ss_list != null) {
                            for (int i = 0; i < ss_list.length(); i++){
                                JSONObject purchase = ss_list.optJSONObject(i);
                                BankCard comment = new BankCard();
                                // Each row becomes a BankCard holding the review fields as
                                // strings. optString gives an empty string for a missing key,
                                // which is the case the empty-rate check at bind time handles.
                                comment.avatar = purchase.optString("avator");
                                comment.userName = purchase.optString("userName");
                                comment.addTime = purchase.optString("addTime");
                                comment.rate = purchase.optString("rate");
                                comment.review = purchase.optString("review");
                                JSONArray images = purchase.optJSONArray("images");
                                ArrayList<String> imageList = new ArrayList<>();
                                // A review without an images array gets an empty list, so
                                // CommentAdapter hides its grid instead of meeting a null.
                                if (images != null) {
                                    for (int j = 0; j < images.length(); j++) {
                                        imageList.add(images.optString(j));
                                    }

                                }
                                comment.images = imageList;
                                comments.add(comment);
                            }
                        }
                        // Worked example: a refresh requests page 1 with hasNextPage false, and
                        // the list is replaced with 20 rows. A true here then moves currentPage to
                        // 2 and enables load-more. Load-more requests page 2 and appends its rows,
                        // and a false there resets currentPage to 1 and disables load-more.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            currentPage = currentPage + 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            currentPage = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // Message.obtain reuses a pooled message. A what of 200 tells handler to
                        // finish both animations and notify the adapter.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        // The server's message text becomes the toast, or an empty string when the
                        // key is absent.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    // Any exception from parsing, such as a list entry that is not an object,
                    // lands here. It is reported as 500 with the fixed text, not as 404.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

        });
    }

    /**
     * Works like loadHotelComments against the food comment endpoint, with sellerId sent as a
     * query parameter instead of in the path. The response is parsed the same way and updates the
     * same shared fields.
     */
    public final void loadFoodComments() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);
        params.add("sellerId", sellerId);
        params.add("page", "" + currentPage);
        params.add("pageSize", "" + pageSize);
        String url = "https://service.example/api/seller/food/goods/comment";
        client.get(url, params,new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code  = response.optInt("code");
                    if (code == 200) {
                        // Start over unless a further page is being appended
                        if (!hasNextPage) {
                            comments.clear();
                        }
                        JSONObject data = response.optJSONObject("data");
                        JSONArray ss_list = data.optJSONArray("list");
                        if (ss_list != null) {
                            for (int i = 0; i < ss_list.length(); i++){
                                JSONObject purchase = ss_list.optJSONObject(i);
                                BankCard comment = new BankCard();
                                comment.avatar = purchase.optString("avator");
                                comment.userName = purchase.optString("userName");
                                comment.addTime = purchase.optString("addTime");
                                comment.rate = purchase.optString("rate");
                                comment.review = purchase.optString("review");
                                JSONArray images = purchase.optJSONArray("images");
                                ArrayList<String> imageList = new ArrayList<>();
                                if (images != null) {
                                    for (int j = 0; j < images.length(); j++) {
                                        imageList.add(images.optString(j));
                                    }

                                }
                                comment.images = imageList;
                                comments.add(comment);
                            }
                        }
                        // Same paging rule as the hotel loader: true advances currentPage and
                        // keeps load-more on, while false or missing resets it to 1 and turns
                        // load-more off.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            currentPage = currentPage + 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            currentPage = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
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
        setContentView(R.layout.activity_zaixian_dianping);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // The layout flags draw the content behind the status bar, and the bar is made
        // transparent. setStatusBarColor exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        sellerId = getIntent().getStringExtra("sellerId");
        isHotel = getIntent().getBooleanExtra("isHotel", false);
        ConstraintLayout cl_head = findViewById(R.id.cl_head);
        // On notched devices the header's top padding grows by 30 pixels, and its left, right and
        // bottom padding are kept.
        if(AppUtils.hasNotch(ZaixianDianpingActivity.this)){
            int oldPaddingTop = cl_head.getPaddingTop();
            int newPaddingTop = oldPaddingTop + 30;
            cl_head.setPadding(cl_head.getPaddingLeft(),newPaddingTop,cl_head.getPaddingRight(),cl_head.getPaddingBottom());
        }
        RecyclerView recyclerView = findViewById(R.id.rv_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // commentAdapter is captured by handler below, which calls notifyDataSetChanged on it
        // after each successful load.
        CommentAdapter commentAdapter = new ZaixianDianpingActivity.CommentAdapter();
        recyclerView.setAdapter(commentAdapter);
        NestedScrollView scrollView = findViewById(R.id.ns_scrollview);
        // The list stays invisible until the first 200 message shows it. INVISIBLE, unlike GONE,
        // keeps its layout space.
        scrollView.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting both fields makes the next success request page 1 and replace the list
                // instead of appending to it.
                currentPage = 1;
                hasNextPage = false;
                if (isHotel) {
                    loadHotelComments();
                } else {
                    loadFoodComments();
                }
            }
        });
        // Pull-to-refresh and load-more call the same loader. Whether the result replaces or
        // appends depends only on hasNextPage, which a refresh resets first.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Nothing is reset here. currentPage and hasNextPage still hold what the previous
                // success left, so the next page is requested and appended.
                if (isHotel) {
                    loadHotelComments();
                } else {
                    loadFoodComments();
                }
            }
        });
        // Load-more starts off and is switched on only by a response that reports a next page.
        refreshLayout.setEnableLoadMore(false);
        // Handler() with no looper binds to the thread running onCreate, the main thread, so the
        // adapter and views are changed there whichever thread sends the messages.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    int what = msg.what;
                    switch (what){
                        case 200:
                            // Both finish calls are made because the message does not say whether
                            // a refresh or a load-more started the request.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            commentAdapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 401:
                            AppUtils.showToast(ZaixianDianpingActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent loginIntent = new Intent(ZaixianDianpingActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // 404 and 500 carry their toast text in msg.obj. Both end the
                            // animations as failed and leave the list and adapter as they were.
                            AppUtils.showToast(ZaixianDianpingActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(ZaixianDianpingActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // autoRefresh starts the first load through the onRefresh listener, whose loader reports
        // to handler, so this call must stay after handler is assigned.
        refreshLayout.autoRefresh();
    }

    /**
     * Only tv_return is acted on, and it closes the screen; any other id does nothing.
     */
    public void onclick(View view){
        try {
            int id = view.getId();
            switch (id){
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
