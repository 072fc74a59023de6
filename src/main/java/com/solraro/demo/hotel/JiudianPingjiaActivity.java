/*
 * Shows one hotel's reviews in a paged list that supports pull-to-refresh and load-more. onCreate
 * reads the hotel id and average rating from the intent, wires the list and both refresh
 * listeners, and then calls autoRefresh, which leads to loadReviews. loadReviews fetches one page
 * over HTTP, fills the shared reviews list, updates pageNum and hasNextPage, and posts a message
 * with code 200, 404 or 500 to handler, which ends the refresh or load animation and then updates
 * the list or shows a toast. ReviewAdapter binds each review row and nests an ImageAdapter that
 * shows that review's images in a nine-place grid.
 */
package com.solraro.demo.hotel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tikeyc.tnineplacegridviewlibrary.TNinePlaceGridView.TNinePlaceGridView;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import common.base.util.AppUtils;
import app.entity.BankCard;
import app.hotel.callbacks.CommentCollapseRunnable;
import app.hotel.callbacks.CommentToggleClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiudianPingjiaActivity extends AppCompatActivity {
    public String hotelId;     // 酒店id
    /**
     * Sent as the pageSize parameter on every request; nothing here changes it.
     */
    public int pageSize = 20;    // 每一页获取多少条数据
    /**
     * A 1-based page number sent as the page parameter. It goes up by one after each successful
     * page that has a next page, and goes back to 1 on refresh or when the last page arrives.
     */
    public int pageNum = 1;    // 需要获取第几页的数据
    /**
     * Sent as the startTime and endTime parameters; nothing in this class assigns them.
     */
    public String startTime;   // 查询开始时间
    public String endTime;     // 查询结束时间
    /**
     * Also acts as the append flag: while it is false, the next successful response replaces the
     * list instead of adding to it.
     */
    public Boolean hasNextPage = false;
    /**
     * Shared by the loader and ReviewAdapter. Only onSuccess changes it, and the adapter is told
     * about the change later through handler's 200 case.
     */
    public ArrayList<BankCard> reviews = new ArrayList<>();   // 评价列表
    public RecyclerView recyclerView;  // 评论
    public RefreshLayout refreshLayout;    // 刷新布局
    public Handler handler;    // 处理网络获取数据的handler

    /**
     * Only the return view does anything here: it closes this screen.
     */
    public void onclick(View v) {
        try {
            int viewId = v.getId();
            if (viewId == R.id.tv_return) finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiudian_pingjia);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);

        // The id becomes the last path segment of the request URL, and avgRate fills the header
        // rating.
        hotelId = getIntent().getStringExtra("id");
        String avgRate = getIntent().getStringExtra("avgRate");

        TextView tv_type = findViewById(R.id.tv_type);
        RatingBar rb_fenshu = findViewById(R.id.rb_fenshu);
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);    // 创建布局管理
        recyclerView.setLayoutManager(linearLayoutManager);            // 设置布局管理器
        ReviewAdapter pinglunAdapter = new ReviewAdapter();
        recyclerView.setAdapter(pinglunAdapter);
        // setText runs before the parse, so the raw text still shows even when a null or
        // non-numeric avgRate makes parseFloat throw. The catch lets onCreate go on.
        try {
            tv_type.setText(avgRate);
            rb_fenshu.setRating(Float.parseFloat(avgRate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 数据加载之前隐藏页面，等加载完成再显示
        NestedScrollView ns_scrollview = findViewById(R.id.ns_scrollview);
        // Becomes visible only in handler's 200 case, so a failed first load leaves the page
        // hidden.
        ns_scrollview.setVisibility(View.INVISIBLE);

        // 设置下拉刷新数据
        refreshLayout = findViewById(R.id.refreshLayout);   // 获取refreshLayout对象
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {   // 下拉刷新时的监听器
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting both values makes loadReviews ask for page 1 and makes the success
                // path clear the old reviews before adding new ones.
                pageNum = 1;
                hasNextPage = false;
                loadReviews();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {   // 上拉加载时的监听器
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the state left by the last success. For example, after page 1 reports
                // hasNextPage, pageNum is 2 and hasNextPage is true, so page 2 is appended.
                loadReviews();
            }
        });
        // Turned on only after a response reports hasNextPage as true.
        refreshLayout.setEnableLoadMore(false);    // 刚开始时禁止加载更多

        // 处理请求结果
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what) {
                        case 200:    // 正常，这个请求成功
                            // Both finish calls run because the same handler serves both refresh
                            // and load-more, and finishing the one that is not active is harmless.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            pinglunAdapter.notifyDataSetChanged();    // 刷新列表
                            ns_scrollview.setVisibility(View.VISIBLE);
                            break;
                        // 404 comes from the transport-failure callbacks and 500 from a non-200
                        // body code or a parse exception. Both end the animations as failed and
                        // show msg.obj as a toast.
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(JiudianPingjiaActivity.this,msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(JiudianPingjiaActivity.this,msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Starts the refresh animation and fires the OnRefreshListener above, which runs the first
        // loadReviews.
        refreshLayout.autoRefresh();   // 刚进入时启动刷新
    }

    // 加载数据
    public final void loadReviews() {
        // http请求，将token发送到服务器
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // With a GET, RequestParams are added to the URL as query parameters, so the token travels
        // in the query string.
        params.add("token", AppUtils.token);
        String link = "https://app.booking-service.example/api/hotel/comment/";
        // If the intent had no id, string concatenation adds the text "null" to the URL.
        link += hotelId;
        params.add("page", pageNum+""); // 需要获取第几页的数据
        params.add("pageSize", pageSize+""); // 每一页获取多少条数据
        params.add("startTime", startTime); // 查询开始时间
        params.add("endTime", endTime); // 查询结束时间
        // None of the callbacks touch the views directly; each one hands its result to handler as
        // a Message.
        client.get(link, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // 服务器请求失败
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // 服务器请求失败
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // 服务器请求成功
                    int code = response.optInt("code");
                    // 200:请求成功，其他:请求失败
                    if (code == 200) {
                        // hasNextPage is false only after a refresh or after the last page, so
                        // this clear runs on a fresh load and not on load-more.
                        if (!hasNextPage) {
                            reviews.clear();    // 如果是刷新，先清空再放入数据
                        }
                        // If data is missing, it is null and the call on the next line throws. The
                        // catch below then reports the fixed 500 message.
                        JSONObject data = response.optJSONObject("data");    // 获取data的值
                        JSONArray jsonArray = data.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i=0; i<jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                // The avatar URL is read from the key avator, and the room type
                                // from roomtypeName below.
                                bankCard.avatar = temp.optString("avator"); // 评论人头像
                                bankCard.userName = temp.optString("userName");  // 评论人姓名
                                bankCard.rate = temp.optString("rate");  // 评分
                                bankCard.addTime = temp.optString("addTime");  // 评论时间
                                bankCard.roomTypeName = temp.optString("roomtypeName");  // 预订的房间类型
                                bankCard.review = temp.optString("review");  // 评论内容
                                bankCard.reply = temp.optString("reply");  // 回复
                                // 图片列表
                                JSONArray jsonArray1 = temp.optJSONArray("images");
                                // Always a list, even if empty, so ImageAdapter never gets null
                                // for a review that has no images.
                                ArrayList<String> imgs = new ArrayList<>();
                                if (jsonArray1 != null) {
                                    for (int j=0; j<jsonArray1.length(); j++) {
                                        imgs.add(jsonArray1.optString(j));
                                    }
                                }
                                bankCard.images = imgs;
                                reviews.add(bankCard);
                            }
                        }

                        // A missing flag reads as false. For example, page 3 arriving without a
                        // next page sets pageNum back to 1 and turns load-more off.
                        hasNextPage = data.optBoolean("hasNextPage"); // 是否还有下一页
                        if (hasNextPage) {  // 判断是否有下一页
                            pageNum++;  // 有下一页，则页数+1
                            refreshLayout.setEnableLoadMore(true);    // 允许加载
                        } else {
                            pageNum = 1;    // 没有下一页，则页数重置
                            refreshLayout.setEnableLoadMore(false);    // 禁止加载
                        }

                        // Posted only after reviews and the page state are fully updated, so the
                        // 200 case sees the final list.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 500;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    }
                } catch (Exception e) {
                    // Any exception thrown while reading the body ends up here as a 500 with the
                    // fixed timeout text.
                    Message message1 = Message.obtain();
                    message1.what = 500;
                    message1.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message1);
                    e.printStackTrace();
                }
            }
        });
    }

    // 适配器  评价
    public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder>{
        @NonNull
        @Override
        public ReviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_pingjia,
                    parent, false);
            return new ReviewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReviewHolder holder, int position) {
            try {
                // position indexes the same shared list that getItemCount measures.
                BankCard bankCard = reviews.get(position);
                // 用户头像
                ((RequestBuilder) Glide.with(JiudianPingjiaActivity.this)
                        .load(bankCard.avatar)
                        .placeholder(R.drawable.purchase_detail_face))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(holder.faceImage);
                holder.nameText.setText(bankCard.userName);    // 用户名
                // A non-numeric rate shows as zero, and the rest of this row is still bound.
                try {
                    holder.ratingBar.setRating(Float.parseFloat(bankCard.rate));  // 评分
                } catch (Exception e) {
                    holder.ratingBar.setRating(0);
                }
                holder.dateText.setText(bankCard.addTime+"发表");  // 评论时间
                holder.titleText.setText(bankCard.roomTypeName); // 预订的房间类型
                holder.contentText.setText(bankCard.review);  // 评论内容
                // Both branches set the visibility, because a recycled holder may still have the
                // reply hidden from an earlier row. TextUtils treats null and "" alike here.
                if (TextUtils.isEmpty(bankCard.reply)) {
                    holder.replyLayout.setVisibility(View.GONE);
                } else {
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    holder.replyText.setText(bankCard.reply); // 回复内容
                }

                // 评论内容收缩
                holder.contentText.post(new CommentCollapseRunnable(this, holder));

                // 展开/收缩点击事件
                holder.expandLayout.setOnClickListener(new CommentToggleClickListener(this, holder));

                // 图片
                holder.imageRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));    // 创建布局管理
                ImageAdapter imageAdapter = new ImageAdapter(bankCard.images);
                holder.imageRecycler.setAdapter(imageAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Read on the main thread after handler calls notifyDataSetChanged.
            return reviews.size();
        }

        /**
         * Looks up each row's child views once, and rebinding reuses them.
         */
        public class ReviewHolder extends RecyclerView.ViewHolder{
            public ImageView faceImage;  // 客户头像
            public TextView nameText;   // 客户姓名
            public RatingBar ratingBar;    // 评价评分
            public TextView dateText;   // 评论日期
            public TextView titleText;   // 预定的房间类型
            public TextView contentText;   // 评论内容
            public ConstraintLayout replyLayout; // 商家回复
            public TextView replyText;     // 回复内容
            public LinearLayout expandLayout;    // 点击收缩或展开的布局
            public TextView expandText;  // 收缩或展开
            public ImageView expandIcon;  // 收缩或展开图标
            public RecyclerView imageRecycler; // 图片布局

            public ReviewHolder(View itemView) {
                super(itemView);

                faceImage = itemView.findViewById(R.id.iv_face);  // 客户头像
                nameText = itemView.findViewById(R.id.tv_name);   // 客户姓名
                ratingBar = itemView.findViewById(R.id.rb_fenshu);    // 评价评分
                dateText = itemView.findViewById(R.id.tv_date);   // 评论日期
                titleText = itemView.findViewById(R.id.tv_title);   // 预定的房间类型
                contentText = itemView.findViewById(R.id.tv_pinglun);   // 评论内容
                expandLayout = itemView.findViewById(R.id.ll_zhankai);
                expandText = itemView.findViewById(R.id.tv_zhankai);
                expandIcon = itemView.findViewById(R.id.iv_down);
                imageRecycler = itemView.findViewById(R.id.rv_recyclerview2);
                replyLayout = itemView.findViewById(R.id.cl_reply);
                replyText = itemView.findViewById(R.id.tv_reply_content);
            }

        }
    }

    // 适配器  图片
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder>{
        /**
         * The image list of one review, as built in onSuccess.
         */
        public ArrayList<String> images;  // 图片数组

        public ImageAdapter(ArrayList<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public ImageAdapter.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_pingjia3,
                    parent, false);
            return new ImageAdapter.ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            try {
                // Set again on every bind so the spacing is always 30.
                holder.gridView.setVerticalSpacing(30); // 垂直间距
                // Copied into a List<Object> to match the variable passed to setImageNames. The
                // copy holds the same strings in the same order.
                List<Object> list = new ArrayList<>();
                list.addAll(images);
                holder.gridView.setImageNames(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Always a single row; that one grid shows every image of the review.
            return 1;
        }

        public class ImageHolder extends RecyclerView.ViewHolder{
            public TNinePlaceGridView gridView;    // 图片格子

            public ImageHolder(View itemView) {
                super(itemView);

                ImageView leftImage = itemView.findViewById(R.id.iv_left);
                ImageView centerImage = itemView.findViewById(R.id.iv_center);
                ImageView rightImage = itemView.findViewById(R.id.iv_right);
                gridView = itemView.findViewById(R.id.ninePlaceGridView);
            }

        }
    }
}
