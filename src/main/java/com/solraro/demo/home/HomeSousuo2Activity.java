/*
 * Searches merchants by the keyword and category it was opened with and pages the results into a
 * list inside a pull-to-refresh layout. Pull-to-refresh resets the paging state and calls
 * loadList; load-more calls loadList with the page that the previous reply advanced to. The reply
 * parser fills the shared items list and the page state and returns a code, and the Handler acts
 * on that code on the main thread: it updates the adapter and the empty text, opens login, or
 * shows the server message. The autoRefresh call at the end of onCreate starts the first load.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.entity.BankCard;
import app.home.SearchResultClickListener;
import app.support.EnvelopeResponseHandler;
import common.base.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果页. Opened from HomeSousuoActivity with the "keyWord" and "listType" extras; lists the
 * merchants matching the keyword. A row opens the hotel detail (category "1") or the merchant
 * detail through SearchResultClickListener. Messages: 200 list updated, 401 re-login, 404 request
 * failure, 500 server error.
 */
public class HomeSousuo2Activity extends AppCompatActivity {
    /**
     * Receives the result codes of loadList replies and does all view updates.
     */
    public Handler handler;
    public RefreshLayout refreshLayout;
    public TextView noDataText;

    /**
     * Sent unchanged as request parameters; keyWord is also the screen title.
     */
    public String keyWord, listType;
    /**
     * Shared by the reply parser and the adapter; the adapter reads it directly, so changes only
     * appear after notifyDataSetChanged in case 200.
     */
    public ArrayList<BankCard> items = new ArrayList<>();
    /** pageNum is the next page to request; hasNextPage false means the next reply replaces the list. */
    public int pageNum = 1, pageSize = 20;
    public boolean hasNextPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_sousuo2);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        keyWord = getIntent().getStringExtra("keyWord");
        // listType is null when the search was opened from the home page: all categories.
        listType = getIntent().getStringExtra("listType");

        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(keyWord);
        noDataText = findViewById(R.id.tv_no_data);

        RecyclerView recyclerView = findViewById(R.id.rv_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created before the Handler so the Handler can notify it.
        ShopAdapter shopAdapter = new ShopAdapter();
        recyclerView.setAdapter(shopAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNum = 1;
                // Resetting both means the first reply of a refresh clears the old rows before
                // adding new ones.
                hasNextPage = false;
                loadList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // No reset here: pageNum already holds the next page from the previous reply.
                loadList();
            }
        });
        // Stays off until a reply says there is a next page.
        refreshLayout.setEnableLoadMore(false);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200: {
                            // Both are finished because the same message ends whichever gesture
                            // started the request.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            shopAdapter.notifyDataSetChanged();
                            // The empty text shows only when the list holds no rows after the
                            // update.
                            noDataText.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                            break;
                        }
                        case 401: {
                            // The current rows stay on screen; only the gesture is ended and login
                            // is opened.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(HomeSousuo2Activity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(HomeSousuo2Activity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 404:
                        case 500: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // The message text travels in msg.obj and is shown as a toast.
                            AppUtils.showToast(HomeSousuo2Activity.this, msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Triggers onRefresh, so the first page is loaded with the same reset as a pull.
        refreshLayout.autoRefresh();
    }

    // 按关键字搜索商户
    public final void loadList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);
        params.add("keyWord", keyWord);
        params.add("listType", listType);
        // Sent as a decimal string, for example "1" for the first page.
        params.add("page", "" + pageNum);
        params.add("pageSize", "" + pageSize);
        client.get("https://app.service.example/api/seller/food", params, new EnvelopeResponseHandler(true) {
            @Override
            protected Handler handler() {
                return handler;
            }

            @Override
            protected int ok(JSONObject response) {
                // The rows are read from data.list.
                JSONObject data = response.optJSONObject("data");
                JSONArray rows = data.optJSONArray("list");
                // Rows are appended only while the previous reply reported a next page; after a
                // refresh or the last page, this reply replaces the list.
                if (!hasNextPage) {
                    items.clear();
                }
                // A reply without a list still updates the paging state below.
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.optJSONObject(i);
                        BankCard item = new BankCard();
                        item.name = row.optString("name");
                        item.rate = row.optString("rate");
                        item.shortAddress = row.optString("shortAddress");
                        item.distanceStr = row.optString("distanceStr");
                        item.nowPrice = row.optString("nowPrice");
                        item.tag = row.optString("tag");
                        item.sellerId = row.optString("sellerId");
                        item.category = row.optString("category");
                        item.operationMode = row.optString("operationMode");
                        // The images are copied into a new list, and the adapter shows at most the
                        // first three.
                        ArrayList<String> images = new ArrayList<>();
                        JSONArray imageArray = row.optJSONArray("images");
                        if (imageArray != null) {
                            for (int j = 0; j < imageArray.length(); j++) {
                                images.add(imageArray.optString(j));
                            }
                        }
                        item.images = images;
                        items.add(item);
                    }
                }
                // optBoolean gives false when the flag is absent, so such a reply ends paging.
                hasNextPage = data.optBoolean("hasNextPage");
                if (hasNextPage) {
                    // Example: the first reply with hasNextPage true sets pageNum to 2 and enables
                    // load-more; the load-more reply then appends page 2 and, if it is the last,
                    // sets pageNum back to 1 and disables load-more.
                    pageNum++;
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    pageNum = 1;
                    refreshLayout.setEnableLoadMore(false);
                }
                // 200 is the code that the Handler's list-update case handles.
                return 200;
            }
        });
    }

    public void onclick(View view) {
        if (view.getId() == R.id.tv_return) {
            finish();
        }
    }

    /**
     * Rows of the search result, in the home list's row layout.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopHolder> {
        public HomeSousuo2Activity activity = HomeSousuo2Activity.this;

        @Override
        public int getItemCount() {
            // The count is the live size of the shared list.
            return items.size();
        }

        @NonNull
        @Override
        public ShopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_fragment2, parent, false);
            return new ShopHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ShopHolder holder, int position) {
            try {
                BankCard item = items.get(position);
                // The listener gets the adapter and the row's item; per the class comment it opens
                // the hotel or merchant detail by category.
                holder.itemLayout.setOnClickListener(new SearchResultClickListener(this, item));
                holder.nameText.setText(item.name);
                // The self-support badge shows only when operationMode is exactly "1".
                holder.selfSupportText.setVisibility("1".equals(item.operationMode) ? View.VISIBLE : View.GONE);
                holder.scoreText.setText(item.rate + "分");
                holder.addressText.setText(item.shortAddress);
                holder.distanceText.setText(item.distanceStr);
                holder.priceText.setText(item.nowPrice);
                // Tags are comma separated and only the first three are shown; for example "a,,b"
                // shows a, hides the second slot and shows b.
                String[] tags = item.tag.split(",");
                TextView[] tagTexts = {holder.tagText1, holder.tagText2, holder.tagText3};
                for (int i = 0; i < tagTexts.length; i++) {
                    if (i < tags.length && !TextUtils.isEmpty(tags[i])) {
                        tagTexts[i].setText(tags[i]);
                        tagTexts[i].setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the slot's space, and it resets slots a
                        // recycled holder may have shown for another row.
                        tagTexts[i].setVisibility(View.INVISIBLE);
                    }
                }
                ImageView[] images = {holder.image1, holder.image2, holder.image3};
                for (int i = 0; i < images.length; i++) {
                    // Images beyond the third are ignored; a row with one image hides slots two
                    // and three.
                    if (i < item.images.size()) {
                        Glide.with(HomeSousuo2Activity.this)
                                .load(item.images.get(i))
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                .into(images[i]);
                        images[i].setVisibility(View.VISIBLE);
                    } else {
                        images[i].setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                // A failing row is logged and left as bound so far; the other rows still bind.
                e.printStackTrace();
            }
        }

        /**
         * Caches the row's view lookups once per holder so binding does not search the layout
         * again.
         */
        public class ShopHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout itemLayout;
            public TextView nameText, selfSupportText, scoreText, addressText, distanceText, priceText;
            public TextView tagText1, tagText2, tagText3;
            public ImageView image1, image2, image3;

            public ShopHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.cl_item);
                nameText = itemView.findViewById(R.id.tv_name);
                selfSupportText = itemView.findViewById(R.id.tv_ziying);
                scoreText = itemView.findViewById(R.id.tv_fenshu);
                addressText = itemView.findViewById(R.id.tv_dizhi);
                distanceText = itemView.findViewById(R.id.tv_juli);
                priceText = itemView.findViewById(R.id.tv_money);
                tagText1 = itemView.findViewById(R.id.tv_zhuti1);
                tagText2 = itemView.findViewById(R.id.tv_zhuti2);
                tagText3 = itemView.findViewById(R.id.tv_zhuti3);
                image1 = itemView.findViewById(R.id.iv_img1);
                image2 = itemView.findViewById(R.id.iv_img2);
                image3 = itemView.findViewById(R.id.iv_img3);
            }
        }
    }
}
