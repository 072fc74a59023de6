/*
 * Implements a keyword search screen: onCreate shows a loading indicator and requests recommended
 * keywords, and messageHandler case 200 then lays out the hot and stored history tags. Each edit
 * of the search box calls requestSearch, whose callback refills searchResults and posts 201 so the
 * list refreshes or the "no result" row appears. Submitting the keyboard search action, tapping a
 * tag, or tapping that row opens HomeSousuo2Activity with the keyword and listType, and
 * saveHistory records the word. Network callbacks never touch views directly: they post a Message
 * whose what code (200, 201, 401, 404, 500) picks the UI update in messageHandler.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import common.base.util.AppUtils;
import app.net.http.support.HttpHelper;
import com.google.gson.Gson;
import app.entity.BankCard;
import app.home.SearchKeywordClick;
import app.home.SearchResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 美食搜索首页
 */
public class HomeSousuoActivity extends AppCompatActivity {
//  默认显示的区域
    public LinearLayout defaultContentLayout; // 猜您想搜 布局
    /**
     * Only read in this class, by case 200 of messageHandler, which turns each entry into a tag in
     * hotTagLayout.
     */
    public ArrayList<String> hotWords = new ArrayList<>();
    public FlexboxLayout hotTagLayout; // 猜您想搜
    /**
     * Newest first with no repeats (kept by saveHistory), mirrored as a JSON string array under
     * key "history" in the "solraro" preferences; onActivityResult and case 200 replace it with a
     * freshly parsed list.
     */
    public ArrayList<String> historyWords = new ArrayList<>();
    public FlexboxLayout historyTagLayout; // 搜索历史
    
//  输入某关键字后点击搜索后的内容
    public ConstraintLayout noResultLayout; // 暂无搜索结果 布局
    public TextView noResultText; // 暂无搜索结果 文本
    public RecyclerView searchResultView;
    /**
     * Cleared and refilled by requestSearch's success callback; SearchResultAdapter reads it
     * directly, so each change is followed by the 201 message that calls notifyDataSetChanged.
     */
    public ArrayList<BankCard> searchResults = new ArrayList<>();
    
    public EditText searchInput;
    /**
     * Message codes: 200 draws tags, 201 shows search results, 401 sends the user to
     * LoginActivity, 404 and 500 toast the text in msg.obj.
     */
    public Handler messageHandler;

    /**
     * Read from the launching Intent and forwarded unchanged with every keyword sent to
     * HomeSousuo2Activity.
     */
    public String listType;
    /**
     * Stays null until onActivityResult, case 200 or saveHistory first loads it.
     */
    public SharedPreferences prefs;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        prefs = getSharedPreferences("solraro", MODE_PRIVATE);
        String history = prefs.getString("history","");
        historyWords = new Gson().fromJson(history, historyWords.getClass());
        if (historyWords == null){
            historyWords = new ArrayList<>();
        }
        historyTagLayout.removeAllViews();
        for (int i=0;i<historyWords.size();i++) {
            historyTagLayout.addView(createTagView(i,historyWords));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_sousuo);
        
//      适配状态栏样式
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // The flags need API 21, the level where setStatusBarColor exists; older devices keep the
        // layout from AppUtils.setStatusBar.
        if (Build.VERSION.SDK_INT >= 21) {
//          让contentView延伸到状态栏并且设置状态栏颜色透明
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ConstraintLayout clNav = findViewById(R.id.cl_head);
        if (AppUtils.hasNotch(this)) {
            // On notched screens the header gets 40 extra pixels of top padding, added to whatever
            // padding the layout already has.
            clNav.setPadding(clNav.getPaddingLeft(), clNav.getPaddingTop()+40, clNav.getPaddingRight(), clNav.getPaddingBottom());
        }

        listType = getIntent().getStringExtra("listType");
//      搜索框
        searchInput = findViewById(R.id.et_search);
        hotTagLayout = findViewById(R.id.flexboxLayout);
        historyTagLayout = findViewById(R.id.flexboxLayout2);
//      搜索框监听，回车键搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
//              回车键搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)){
                        saveHistory(keyword);
//                      打开搜索结果页,显示相关美食
                        Intent intent = new Intent(HomeSousuoActivity.this, HomeSousuo2Activity.class);
                        intent.putExtra("keyWord", searchInput.getText().toString().trim());
                        intent.putExtra("listType", listType);
                        startActivityForResult(intent, 2);
                    }
                    return true;
                }
                return false;
            }
        });
        defaultContentLayout = findViewById(R.id.ll_item);
        noResultLayout = findViewById(R.id.cl_item);
        noResultText = findViewById(R.id.tv_name);
        noResultLayout.setVisibility(View.GONE); // 输入关键字未搜索时，隐藏 “暂无搜索结果”布局
//      搜索框文字内容监听，动态更新搜索内容
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-blank edit hides the default tags and sends a request for every changed
                // character through requestSearch; clearing the box returns to the tags without a
                // request.
                if (TextUtils.isEmpty(s.toString().trim())){
                    defaultContentLayout.setVisibility(View.VISIBLE); // 展示默认内容
                    // searchResultView is assigned further down in onCreate, before any text
                    // change can fire this listener.
                    searchResultView.setVisibility(View.GONE); // 不展示搜索内容
                    noResultLayout.setVisibility(View.GONE); // 不展示 “暂无搜索结果”内容
                } else { // 输入了搜索内容
                    defaultContentLayout.setVisibility(View.GONE); // 不展示默认内容
                    searchResultView.setVisibility(View.VISIBLE); // 展示搜索后的内容
                    noResultLayout.setVisibility(View.GONE); // 在发送请求后，再选择显示
//                  根据输入的文字请求接口，根据API请求后的结果决定是否显示 noResultLayout
                    requestSearch();
                }
            }
        });
        searchResultView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchResultView.setLayoutManager(layoutManager);
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter();
        searchResultView.setAdapter(searchResultAdapter);
        // This second list uses SearchPlaceholderAdapter, whose item count is 0, so it stays
        // empty.
        RecyclerView placeholder2 = findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        placeholder2.setLayoutManager(layoutManager2);
        SearchPlaceholderAdapter placeholderAdapter2 = new SearchPlaceholderAdapter();
        placeholder2.setAdapter(placeholderAdapter2);

        // hideLoading runs first for every message, so the loading shown in onCreate ends with
        // whichever reply arrives first. Any exception while updating views is printed and
        // dropped.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try{
                    AppUtils.hideLoading();
                    switch (msg.what){
                        // Tags are appended without removing existing views, so each 200 message
                        // adds a full set.
                        case 200: {
                            prefs = getSharedPreferences("solraro", MODE_PRIVATE);
                            String history = prefs.getString("history","");
                            historyWords = new Gson().fromJson(history, historyWords.getClass());
                            if (historyWords == null){
                                historyWords = new ArrayList<>();
                            }
                            for (int i=0;i<hotWords.size();i++) {
                                hotTagLayout.addView(createTagView(i,hotWords));
                            }
                            for (int i=0;i<historyWords.size();i++) {
                                historyTagLayout.addView(createTagView(i,historyWords));
                            }
                        } break;
                        case 201: {
                            searchResultAdapter.notifyDataSetChanged();
                            if (searchResults.size() > 0){ // 搜索有结果，隐藏 noResultLayout
                                noResultLayout.setVisibility(View.GONE);
                            }else { // 搜索为空，显示 noResultLayout
                                // Shows the current box text, e.g. input "面" displays 搜索“面”; the
                                // same row (cl_item) opens the result page when tapped in onclick.
                                noResultText.setText("搜索“" + searchInput.getText().toString().trim() + "”");
                                noResultLayout.setVisibility(View.VISIBLE);
                            }

                        } break;
                        case 401: {
                            // Only opens the login screen; this activity stays on the back stack.
                            AppUtils.showToast(HomeSousuoActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(HomeSousuoActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } break;
                        // Both codes share the toast, so msg.obj must hold a String here or the
                        // exception is caught above.
                        case 404:
                        case 500:
                            AppUtils.showToast(HomeSousuoActivity.this, msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        
        
        // The recommended-keyword reply is handled by SearchResponseHandler, constructed with this
        // activity; the "token" header is read after refreshToken is called.
        AppUtils.showLoading(this);
        AppUtils.refreshToken();
        AsyncHttpClient tonkenClient = new AsyncHttpClient();
        tonkenClient.addHeader("token", AppUtils.token);
        tonkenClient.get("https://app.service.example/api/seller/food/keyRecommend", null, new SearchResponseHandler(HomeSousuoActivity.this));
    }

    /**
     * The click handler reads mData.get(i) when tapped, not when built, so it uses whatever word
     * sits at index i of that list at that moment.
     */
    public final View createTagView(int i,ArrayList<String> mData) {
        View view = getLayoutInflater().inflate(R.layout.item_flex_box_layout, null, false);
        TextView textView = view.findViewById(R.id.tv_item);
        textView.setText(mData.get(i));
//      每个标签点击事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//              打开搜索结果页,显示相关美食
                Intent intent = new Intent(HomeSousuoActivity.this, HomeSousuo2Activity.class);
                intent.putExtra("keyWord",mData.get(i));
                intent.putExtra("listType", listType);
                startActivityForResult(intent, 2);
                // saveHistory reorders the list in place but does not redraw tags;
                // onActivityResult does that on return.
                saveHistory(mData.get(i));
            }
        });
        return view;
    }
    /**
     * Moves keyword to the front and drops its earlier copies, with no length limit. Example: [b,
     * a, c] + "a" gives [a, b, c]. historyWords is changed in place, but the tags are not redrawn
     * here. If prefs is not set yet, it and the stored history are loaded first.
     */
    public final void saveHistory(String keyword){
        if (prefs == null){
            prefs = getSharedPreferences("solraro", MODE_PRIVATE);
            ArrayList<String> stored = new Gson().fromJson(prefs.getString("history",""), historyWords.getClass());
            if (stored != null){
                historyWords = stored;
            }
        }
        // 保存历史记录
        ArrayList<String> beforeHistory = new ArrayList<>();// 保存搜索之前的历史记录
        // A copy is needed because historyWords itself is cleared and rebuilt on the next lines.
        beforeHistory.addAll(historyWords);
        historyWords.clear();// 清空列表
        historyWords.add(keyword);// 第一个元素是当前搜索词
        for (int j=0;j<beforeHistory.size();j++) { //遍历之前的历史记录
            if (!keyword.equals(beforeHistory.get(j))){ // 去除之前该搜索词的记录，使历史记录每次都是新的位置
                historyWords.add(beforeHistory.get(j));
            }
        }
        // apply queues the write to disk and returns at once; the in-memory list is already
        // updated.
        String history = new Gson().toJson(historyWords);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("history", history);
        edit.apply();
    }

    /**
     * 美食搜索结果的 ViewHolder
     */
    public class SearchResultHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout; // 整个模块的布局
        public TextView nameText; // 文本内容
        public TextView descText; // 描述内容

        public SearchResultHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cl_item);
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }
    /**
     * Rows are drawn straight from the outer searchResults list, so the adapter holds no data of
     * its own.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter {
        public HomeSousuoActivity activity = HomeSousuoActivity.this;

        @NonNull
        @Override
        public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_meishi_sousuo, parent, false);
            return new SearchResultHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SearchResultHolder h = (SearchResultHolder) holder;
//          利用 try catch 对可能出现错误的地方，或者是可能出现不存在的对象进行处理
            try{
                BankCard bean = searchResults.get(position);
                h.nameText.setText(bean.name);
                // count is shown as received from the server, e.g. "12" renders as 约12个结果.
                h.descText.setText("约" + bean.count + "个结果");
                h.itemLayout.setOnClickListener(new SearchKeywordClick(this, bean));// 点击事件
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }
    }

    public class SearchPlaceholderHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemLayout; // 整个模块的布局
        private TextView nameText; // 文本内容
        private TextView descText; // 描述内容
        public SearchPlaceholderHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cl_item);
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }
    /**
     * 美食搜索站位适配器
     */
    public class SearchPlaceholderAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public SearchPlaceholderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_meishi_sousuo2, parent, false);
            return new SearchPlaceholderHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SearchPlaceholderHolder h = (SearchPlaceholderHolder) holder;
        }

        @Override
        public int getItemCount() {
            // With zero items, onCreateViewHolder and onBindViewHolder are never called.
            return 0;
        }
    }

    /**
     * keyword is captured when the request is sent; the success callback compares it with the
     * current input, so a reply for an older keystroke is dropped.
     */
    public final void requestSearch(){
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        final String keyword = searchInput.getText().toString().trim();
        params.add("keyWord", keyword);
        client.get("https://app.service.example/api/seller/search/seller", params,
            new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Example: typing "a" then "ab" sends two requests; if the "a" reply comes
                    // after the box reads "ab", it returns here and leaves searchResults
                    // untouched.
                    if (!keyword.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    try {
                        // Only code 200 in the JSON body counts as success; any other value posts
                        // 500 with the body's "message" text.
                        if (response.optInt("code") == 200) {
                            ArrayList<BankCard> found = new ArrayList<>();
                            JSONObject data = response.optJSONObject("data");
                            // A missing "data" object makes this line throw, which the catch turns
                            // into a 500 timeout toast; a missing "list" just yields an empty
                            // result and the "no result" row.
                            JSONArray jsonArray = data.optJSONArray("list");
                            if(jsonArray != null){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    BankCard form = new BankCard();
                                    form.name = jsonObject.optString("name");
                                    form.count = jsonObject.optString("count");
                                    found.add(form);
                                }
                            }
                            // The shared list is replaced only after parsing finishes, so a parse
                            // error leaves the previous results on screen.
                            searchResults.clear();
                            searchResults.addAll(found);
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 201;
                            messageHandler.sendMessage(msg);
                        } else {
                            String msgText = response.optString("message");
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 500;
                            msg.obj = msgText;
                            messageHandler.sendMessage(msg);
                        }
                    } catch (Exception exception) {
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                        exception.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                }
            });
    }
    
    /**
     * Dispatches on view id: return closes the screen, cl_item opens the result page, iv_qingchu
     * wipes search history. Exceptions are printed and ignored.
     */
    public void onclick(View view) {
        try{
            switch (view.getId()){
                case R.id.tv_return:{ // 返回
                    finish();
                } break;
                case R.id.cl_item:{ // 点击显示搜索内容
                    Intent intent = new Intent(HomeSousuoActivity.this, HomeSousuo2Activity.class);
                    intent.putExtra("keyWord",searchInput.getText().toString().trim());
                    intent.putExtra("listType", listType);
                    startActivityForResult(intent, 2);
                    String keyword = searchInput.getText().toString().trim();
                    // The page opens even for a blank box, but only a non-blank keyword is saved
                    // to history.
                    if (!TextUtils.isEmpty(keyword)){
                        saveHistory(keyword);
                    }
                } break;
                case R.id.iv_qingchu:{ // 搜索历史的清除按钮
                    // Clearing stores an empty JSON array, which later loads back as an empty list
                    // rather than null.
                    historyWords.clear();
                    String history = new Gson().toJson(historyWords);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("history", history);
                    edit.apply();
                    historyTagLayout.removeAllViews();
                } break;
            }
            
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
