/*
 * Shows a searchable two-column list of guide videos loaded page by page from the server.
 * Pull-to-refresh resets paging and calls loadVideos, and load-more calls it again for the next
 * page. Each reply fills allVideoList with every item and videoList with only the items matching
 * the search box, and the adapter shows videoList. Network callbacks report results to
 * messageHandler by code, which ends the refresh or load-more animation, redraws the list or sends
 * the user to login. extractFrame grabs a first frame on a worker thread and posts it back through
 * the same handler.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.net.http.support.HttpHelper;
import app.entity.BankCard;
import app.home.NoviceGuideClick;

import common.base.util.AppUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新手指南
 */
public class XinshouZhinanActivity extends AppCompatActivity {
    /**
     * Page to request next; it is reset to 1 on refresh or when the server reports no further
     * page.
     */
    public int page = 1;       // 当前页码
    public int pageSize = 20;  // 页面大小
    /**
     * False means the next successful reply replaces both lists; true means it appends, as for
     * load-more.
     */
    public Boolean hasNextPage = false;  // 是否存在下一页
    public RecyclerView recyclerView;
    /**
     * Filtered view of allVideoList that the adapter shows; it is rebuilt on each search edit.
     */
    public ArrayList<BankCard> videoList = new ArrayList<>();//视频列表
    /**
     * Every item received since the last reset, kept so that search can re-filter without a new
     * request.
     */
    public ArrayList<BankCard> allVideoList = new ArrayList<>();//所有视频列表
    public EditText searchEdit;//搜索框
    public ConstraintLayout clVideo;
    public JCVideoPlayerStandard vvideo;
    public Handler messageHandler;
    public HttpProxyCacheServer proxyCacheServer;
    public SmartRefreshLayout refreshLayout;
    //加载视频列表
    public static void reloadList(XinshouZhinanActivity smartRefreshActivity) {
        smartRefreshActivity.loadVideos();
    }
    /**
     * 页面初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinshou_zhinan);
        //设置沉浸式状态栏
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        searchEdit = findViewById(R.id.et_search);
        clVideo = findViewById(R.id.cl_video);
        //获取RecyclerView
        recyclerView = findViewById(R.id.rv_recyclerview);
        //使用两列瀑布流布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(layoutManager);
        //设置适配器
        VideoAdapter videoAdapter = new VideoAdapter();
        recyclerView.setAdapter(videoAdapter);
        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        // Kept hidden until the first successful load posts code 200.
        nestedScrollView.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);
        //设置下拉监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting both fields before loading makes the reply clear the lists and start
                // again from page 1.
                page = 1;
                hasNextPage = false;
                loadVideos();
            }
        });

        //设置上拉监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more does not touch page or hasNextPage, so it requests the page already
                // advanced by the previous reply and appends the results.
                reloadList(XinshouZhinanActivity.this);
            }
        });
        //设置不允许上拉
        refreshLayout.setEnableLoadMore(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the filtered list from allVideoList by substring match on the trimmed
                // text. An empty box matches every title, so clearing the search restores the full
                // list. Example: with titles A1, B1, A2 and text "A", videoList becomes A1, A2.
                videoList.clear();
                for (int i = 0; i < allVideoList.size(); i++) {
                    if (allVideoList.get(i).title.contains(searchEdit.getText().toString().trim())) {
                        videoList.add(allVideoList.get(i));
                    }
                }
                //通知列表数据已变化
                videoAdapter.notifyDataSetChanged();
            }
        });
        vvideo = findViewById(R.id.vv_video);
        //创建HTTP缓存服务器
        proxyCacheServer = MyApplication.getProxyCacheServer(this);

        // Created on the main thread, so messages from the network callbacks and from the frame
        // thread are handled there and may touch views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //处理接收到的消息
                try {
                    switch (msg.what) {
                        case 200:
                            //操作成功，关闭上滑下滑、刷新列表、显示界面
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            videoAdapter.notifyDataSetChanged();
                            nestedScrollView.setVisibility(View.VISIBLE);
                            break;
                        case 201:
                            // Code 201 carries the Bitmap from extractFrame and sets it as the
                            // player's thumbnail.
                            vvideo.thumbImageView.setImageBitmap((Bitmap) msg.obj);
                            break;
                        case 401:
                            //登录过期，关闭上滑下滑
                            AppUtils.showToast(XinshouZhinanActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(XinshouZhinanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            //请求超时，关闭上滑下滑
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(XinshouZhinanActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            //请求失败，关闭上滑下滑
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(XinshouZhinanActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        //开启自动下拉刷新
        // 视频信息在下拉刷新监听器中加载
        refreshLayout.autoRefresh();
    }

    //获取视频列表
    public final void loadVideos() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is added to the request params through HttpHelper.
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        String url = "https://app.service.example/api/user/help/video";
        // 设置分页参数
        String pageSizeValue = HttpHelper.appendParam(HttpHelper.newBuilder(""), this.page, params, "page", "").append(pageSize).toString();
        params.add("pageSize", pageSizeValue);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                //操作失败，发送Handle消息
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }

            //返回值获取视频信息
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.optInt("code")==200){//检查是否返回成功
                        //如果不是下一页，清空列表
                        if(!hasNextPage){
                            videoList.clear();//视频列表
                            allVideoList.clear();//所有视频列表
                        }

                        // If data is absent, the next line dereferences null and throws; this ends
                        // in the catch and is reported as code 500.
                        JSONObject data = response.optJSONObject("data");//读取到data
                        JSONArray jsonArray = data.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                BankCard video = new BankCard();
                                // Each item goes into allVideoList, and into videoList only when it
                                // matches the current search text.
                                video.imageUrl = item.optString("image");
                                video.title = item.optString("title");
                                video.videoUrl = item.optString("video");
                                // Matching uses the search text at the moment the reply arrives,
                                // the same rule as afterTextChanged.
                                if (video.title.contains(searchEdit.getText().toString().trim())) {
                                    videoList.add(video);
                                }
                                allVideoList.add(video);
                            }
                        }

                        // Example: page 1 returns hasNextPage true, so page becomes 2 and
                        // load-more turns on. If page 2 then returns false, page goes back to 1
                        // and load-more turns off.
                        hasNextPage = data.optBoolean("hasNextPage");
                        //下一页page+1
                        if (hasNextPage) {
                            page = page + 1;
                            refreshLayout.setEnableLoadMore(true);
                        }else {//不是下一页直接置为1
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        //操作成功，发送Handle消息
                        Message message = Message.obtain();
                        message.what = 200;
                        messageHandler.sendMessage(message);
                    }else {
                        // 401 and other non-200 codes both pass the server message as msg.obj; the
                        // handler shows that text only for 500.
                        if(response.optInt("code")==401){
                            String msg = response.optString("message");
                            //操作失败，发送Handle消息
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = msg;
                            messageHandler.sendMessage(message);
                        }else{
                            String msg = response.optString("message");
                            //操作失败，发送Handle消息
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = msg;
                            messageHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    //操作失败，发送Handle消息
                    Message message = Message.obtain();
                    // Any exception while parsing or filling the lists is reported as 500 with the
                    // timeout text.
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                //操作失败，发送Handle消息
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    //绑定控件的adapter
    public class VideoAdapter extends RecyclerView.Adapter {
        /**
         * Exposes the outer activity to code that is given this adapter, such as the click
         * listener below.
         */
        public XinshouZhinanActivity activity = XinshouZhinanActivity.this;

        //获取条目数量
        @Override
        public int getItemCount() {
            // Counts the filtered list, so the grid shows only items matching the search.
            return videoList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //创建条目视图时执行
            //加载视图
            View itemView = HttpHelper.inflate(parent, R.layout.item_xinshou_zhinan, parent, false);
            return new VideoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            try {
                //显示内容
                BankCard video = videoList.get(position);
                //显示封面
                com.bumptech.glide.Glide.with(XinshouZhinanActivity.this)
                        .load(video.imageUrl)
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(videoViewHolder.imageView);
                //显示标题
                videoViewHolder.titleView.setText(video.title);
                //设置点击监听器
                videoViewHolder.itemContainer.setOnClickListener(new NoviceGuideClick(this, video));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;//封面
            public TextView titleView;//标题
            public ConstraintLayout itemContainer;//点击监听器

            public VideoViewHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder, not on every bind.
                titleView = itemView.findViewById(R.id.tv_title);
                imageView = itemView.findViewById(R.id.iv_img);
                itemContainer = itemView.findViewById(R.id.cl_item);
            }
        }
    }

    /**
     * 点击事件处理
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return://返回
                    finish();
                    break;
                case R.id.cl_video://关闭视频
                    // Hides the playback overlay and calls setUp on the player with empty values.
                    clVideo.setVisibility(View.INVISIBLE);
                    vvideo.setUp("", 0, "");
                    break;
                case R.id.iv_delete://删除搜索框的内容
                    // Setting empty text fires afterTextChanged, which refills videoList with
                    // every loaded item.
                    searchEdit.setText("");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a new thread because reading the media source may block; the result reaches the UI
     * only through messageHandler as code 201.
     */
    public final void extractFrame(String videoUrl) {
        new Thread(new Runnable() {

            @Override

            public void run() {

                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(videoUrl.replace("file://", ""));
                    // Time 0 asks for a frame at the very start of the video.
                    Bitmap bitmap = media.getFrameAtTime(0); // 获取0时刻的帧

                    Message msg = Message.obtain();

                    msg.what = 201;

                    msg.obj = bitmap;

                    messageHandler.sendMessage(msg);

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    try {
                        // Released in finally so the retriever is freed whether or not a frame was
                        // read.
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }).start();

    }
}
