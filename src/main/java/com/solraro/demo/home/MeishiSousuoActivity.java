/*
 * Lets the user type a food keyword or tap a tag, and shows hot and past keywords as tags.
 * onCreate sets up the views and the Handler, then sends a recommendation GET whose response
 * handler is given this activity. A 200 message reads the stored history from preferences and adds
 * one tag for each entry of hotWords and historyWords. A non-blank keyboard search saves the
 * keyword at the front of the history, returns it to the caller as result code 1 under "keyWord"
 * and closes the page. prefs and historyWords are shared by the Handler, saveHistory and the clear
 * button, and whichever of them runs first opens the preferences.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.home.MeishiSearchResponseHandler;
import app.home.SearchHistoryClick;
import app.net.http.support.HttpHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MeishiSousuoActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate on the main thread, before the recommendation request at the end of
     * onCreate is sent, so its messages are handled on that thread.
     */
    public Handler handler;

    public EditText searchInput;
    public FlexboxLayout hotTagsLayout;
    public FlexboxLayout historyTagsLayout;
    /**
     * Null until the 200 message, saveHistory or the clear button first opens the "solraro"
     * preferences file.
     */
    public SharedPreferences prefs;

    /**
     * Tags for these words are added on the 200 message; no code in this class adds to the list.
     */
    public ArrayList<String> hotWords = new ArrayList<>();
    /**
     * Past keywords, newest first once saveHistory has run; the 200 message replaces it with a
     * freshly parsed list, and saveHistory reorders it in place.
     */
    public ArrayList<String> historyWords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meishi_sousuo);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, lays the content out under the status bar, which is then made
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ConstraintLayout cl_head = findViewById(R.id.cl_head);
        if (AppUtils.hasNotch(this)) {
            // On a notched screen the header's top padding grows by 40 px, for example from 16 to
            // 56, which moves its content below the cutout.
            cl_head.setPadding(cl_head.getPaddingLeft(), cl_head.getPaddingTop() + 40, cl_head.getPaddingRight(), cl_head.getPaddingBottom());
        }

        /***************************************控件初始化****************************************/
        searchInput = findViewById(R.id.et_search);
        hotTagsLayout = findViewById(R.id.flexboxLayout);
        historyTagsLayout = findViewById(R.id.flexboxLayout2);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; every other action returns false,
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String key_word = searchInput.getText().toString().trim();

                    // Blank or whitespace-only input is ignored, but the action is still consumed,
                    // so the page stays open.
                    if (!TextUtils.isEmpty(key_word)) {

                        // saveHistory writes through prefs, loading it and the stored history
                        // itself if the 200 message has not been handled.
                        pushHistory(MeishiSousuoActivity.this,key_word);

                        Intent intent = new Intent();
                        intent.putExtra("keyWord", key_word);
                        setResult(1, intent);//将携带的数据传回上一个Activity
                        finish(); //结束当前的活动
                    }
                    return true;
                }

                return false;
            }
        });

        LinearLayout ll_item = findViewById(R.id.ll_item);

        ConstraintLayout cl_item = findViewById(R.id.cl_item);
        cl_item.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MeishiSousuoActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // Both adapters report zero items, so these two lists stay empty and their bind methods
        // never run.
        RecommendAdapter adapter = new RecommendAdapter();
        recyclerView.setAdapter(adapter);

        RecyclerView recyclerView2 = findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(MeishiSousuoActivity.this);
        recyclerView2.setLayoutManager(layoutManager2);
        HistoryAdapter adapter2 = new HistoryAdapter();
        recyclerView2.setAdapter(adapter2);

        /***************************************Handler****************************************/
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every message, whatever its code, ends the loading indicator shown before
                    // the request.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // History is shown only on the 200 message, from file "solraro", key
                            // "history". It is not shown when the recommendation request fails.
                            prefs = MeishiSousuoActivity.this.getSharedPreferences("solraro", MODE_PRIVATE);
                            String  his_words = prefs.getString("history", "");


                            Gson jsonHelper = new Gson();

                            // Parsed into the class of the current list; when the stored text is
                            // empty the parse gives null, and the check below replaces that with
                            // an empty list.
                            historyWords = jsonHelper.fromJson(his_words, historyWords.getClass());

                            if( historyWords == null){
                                historyWords = new ArrayList<>();
                            }

                            // Each word becomes its own tag view; the tags are appended after any
                            // already in the layout.
                            for (int i = 0; i < hotWords.size(); i++) {
                                hotTagsLayout.addView(createTagView(MeishiSousuoActivity.this, i, hotWords));
                            }

                            for (int i = 0; i < historyWords.size(); i++) {
                                historyTagsLayout.addView(createTagView(MeishiSousuoActivity.this, i, historyWords));
                            }

                            break;
                        case 401:
                            // Login opens on top of this page without closing it.
                            AppUtils.showToast(MeishiSousuoActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(MeishiSousuoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 500:
                            // 500 and 404 carry their toast text in msg.obj; a message without it
                            // throws here, and the catch below only logs that.
                            AppUtils.showToast(MeishiSousuoActivity.this, msg.obj.toString());
                            break;
                        case 404:
                            AppUtils.showToast(MeishiSousuoActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /***************************************获取推荐关键字****************************************/
        AppUtils.initLoading(this);
        AppUtils.showLoading();
        String url = "https://app.service-host.example/api/seller/food/keyRecommend";
        AsyncHttpClient client = new AsyncHttpClient();
        // The session token goes in a "token" header; the reply is handled by
        // MeishiSearchResponseHandler, which receives this activity.
        client.addHeader("token", AppUtils.token);
        client.get(url, null, new MeishiSearchResponseHandler(this));
    }

    /**
     * Static entry point that forwards to the given activity's saveHistory.
     */
    public static void pushHistory(MeishiSousuoActivity context,String keyWord) {
       context.saveHistory(keyWord);
    }

    /**
     * Moves key_word to the front and drops any earlier copy of it, keeping the rest in order.
     * Example: ["b","a","c"] with "a" becomes ["a","b","c"], and with "d" becomes
     * ["d","b","a","c"]. The list has no size limit. Loads prefs and the stored history if
     * prefs is not yet assigned.
     */
    public final void saveHistory(String key_word){
        if (prefs == null) {
            prefs = getSharedPreferences("solraro", MODE_PRIVATE);
            ArrayList<String> stored = new Gson().fromJson(prefs.getString("history", ""), historyWords.getClass());
            if (stored != null) {
                historyWords = stored;
            }
        }

        /*****************************更新本地历史搜索记录********************************/
        ArrayList<String> words = new ArrayList<>();
        // The old order is copied first because the list is then cleared and rebuilt in place.
        words.addAll(historyWords);

        historyWords.clear();
        historyWords.add(key_word);

        for(int i = 0;i<words.size();i++){
            // equals is case-sensitive, so "Rice" and "rice" are kept as two entries.
            if(!key_word.equals(words.get(i))) {
                historyWords.add(words.get(i));
            }
        }

        Gson jsonHelper = new Gson();
        // Stored as a JSON array of strings under "history"; apply updates the in-memory
        // preferences at once and writes to disk in the background, so a later read in this
        // process already sees the new list.
        String str = jsonHelper.toJson(historyWords);

        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString("history", str);
        prefsEdit.apply();
    }

    /**
     * Tap handler for the return and clear views; any other id does nothing, and any exception is
     * only logged.
     */
    public void onclick(View source) {
        try {
            switch (source.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.iv_qingchu:
                    historyWords.clear();
                    // The preferences are opened without loading the stored list, because that
                    // list is about to be overwritten with an empty one.
                    if (prefs == null) {
                        prefs = getSharedPreferences("solraro", MODE_PRIVATE);
                    }

                    Gson jsonHelper = new Gson();
                    // An empty list serializes to "[]", which later parses back to an empty list
                    // rather than null.
                    String str = jsonHelper.toJson(historyWords);

                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putString("history", str);
                    prefsEdit.apply();

                    // Only the history tags are removed; the hot-word tags stay.
                    historyTagsLayout.removeAllViews();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one tag for list[i]. Inflating with no parent leaves the FlexboxLayout to apply its
     * default layout params when the view is added. The click listener keeps the list and the
     * index rather than the text, so a later change to that list changes which word the tag refers
     * to.
     */
    public static View createTagView(MeishiSousuoActivity context, int i, ArrayList<String> list) {

        View view = context.getLayoutInflater().inflate( R.layout.item_flex_box_layout, null, false);
        TextView tvItem = view.findViewById(R.id.tv_item);

        tvItem.setText(list.get(i));

        tvItem.setOnClickListener(new SearchHistoryClick(context, list, i));
        return view;
    }

    /**
     * Holds no data and reports zero items, so RecyclerView never asks it to create or bind a
     * holder.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_meishi_sousuo, parent, false);
            return new RecommendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }


        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            public RecommendViewHolder(View itemView) {
                super(itemView);
                ConstraintLayout cl_item = itemView.findViewById(R.id.cl_item);
                TextView tv_name = itemView.findViewById(R.id.tv_name);
                TextView tv_desc = itemView.findViewById(R.id.tv_desc);


            }
        }
    }

    /**
     * Works like RecommendAdapter but inflates item_meishi_sousuo2; it also reports zero items.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_meishi_sousuo2, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }


        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            public HistoryViewHolder(View itemView) {
                super(itemView);
                ConstraintLayout cl_item = itemView.findViewById(R.id.cl_item);
                TextView tv_name = itemView.findViewById(R.id.tv_name);
                TextView tv_desc = itemView.findViewById(R.id.tv_desc);


            }
        }
    }

}
