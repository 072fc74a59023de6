/*
 * City picker screen fed by parallel string lists in the intent: hot-city ids and short names
 * ("rId", "rShortName") and all cities' ids, short names and first letters ("id", "shortName",
 * "first"), each set index-aligned. Three RecyclerViews display them: a four-column grid of hot
 * cities, a list of all cities grouped under letter headers, and a search result list that a text
 * watcher fills with substring matches. Touching the QuickLocationBar scrolls the grouped list to
 * the first city of that letter and shows the letter in an overlay. Row taps are passed to
 * AreaPickClickListener, CityPickClickListener or ProvincePickClickListener along with the adapter
 * and row position.
 */
package com.solraro.demo.hotel;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import common.base.util.AppUtils;

import com.solraro.demo.QuickLocationBar;
import com.solraro.demo.R;

import app.hotel.callbacks.AreaPickClickListener;
import app.hotel.callbacks.CityPickClickListener;
import app.hotel.callbacks.ProvincePickClickListener;

import java.util.ArrayList;

public class DingweiActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the intent lists; getStringArrayListExtra returns null when an extra
     * is missing.
     */
    public ArrayList<String> rIds = new ArrayList<>();
    public ArrayList<String> rShortNames = new ArrayList<>();
    /**
     * ids, shortNames and firstLetters must be the same length and in the same order; letter
     * headers also rely on cities with the same first letter being next to each other.
     */
    public ArrayList<String> ids = new ArrayList<>();
    public ArrayList<String> shortNames = new ArrayList<>();
    public ArrayList<String> firstLetters = new ArrayList<>();
    public RecyclerView rvCities;
    public RecyclerView rvShortNames;
    public RecyclerView rvMatches;
    public TextView cityDialog;
    /**
     * Search results, cleared and rebuilt on every text change; index i of matchIds belongs to
     * index i of matchNames.
     */
    public ArrayList<String> matchIds = new ArrayList<>();
    public ArrayList<String> matchNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingwei);
        //状态栏
        AppUtils.setStatusBar(DingweiActivity.this, true, R.color.colorWhite);
        // On API 21 and above the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            //防抖
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //沉浸式
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
        rIds = getIntent().getStringArrayListExtra("rId");
        rShortNames = getIntent().getStringArrayListExtra("rShortName");
        ids = getIntent().getStringArrayListExtra("id");
        shortNames = getIntent().getStringArrayListExtra("shortName");
        firstLetters = getIntent().getStringArrayListExtra("first");
        String currentCity = getIntent().getStringExtra("current_city");
        TextView tv_current_city = findViewById(R.id.tv_current_city);
        // The placeholder text is shown when no current city was passed.
        tv_current_city.setText(currentCity == null ? "定位中..." : currentCity);
        rvCities = findViewById(R.id.rv_recyclerview);
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        rvCities.setLayoutManager(layoutManager);
        HotCityAdapter hotCityAdapter = new HotCityAdapter();
        rvCities.setAdapter(hotCityAdapter);
        rvShortNames = findViewById(R.id.rv_recyclerview2);
        layoutManager = new LinearLayoutManager(this);
        rvShortNames.setLayoutManager(layoutManager);
        ShortNameAdapter shortNameAdapter = new ShortNameAdapter();
        rvShortNames.setAdapter(shortNameAdapter);
        rvMatches = findViewById(R.id.rv_recyclerview3);
        layoutManager = new LinearLayoutManager(this);
        rvMatches.setLayoutManager(layoutManager);
        MatchAdapter matchAdapter = new MatchAdapter();
        rvMatches.setAdapter(matchAdapter);
        cityDialog = (TextView) findViewById(R.id.city_dialog);
        QuickLocationBar bar = (QuickLocationBar) findViewById(R.id.city_loactionbar);
        bar.setOnTouchLitterChangedListener(new LocationBarListener());
        ConstraintLayout cl_content = findViewById(R.id.cl_content);
        EditText et_search = findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Matching is a case-sensitive substring test on each short name. With shortNames
            // ["Nanjing","Beijing","Nanning"] and key "Nan", matchIds gets ids[0] and ids[2]. An
            // empty or all-space key shows the normal content again.
            public void afterTextChanged(Editable editable) {
                matchIds.clear();
                matchNames.clear();
                String searchKey = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(searchKey)) {
                    cl_content.setVisibility(View.VISIBLE);
                    rvMatches.setVisibility(View.INVISIBLE);
                } else {
                    cl_content.setVisibility(View.INVISIBLE);
                    rvMatches.setVisibility(View.VISIBLE);
                    for (int i = 0; i < shortNames.size(); i++) {
                        if (shortNames.get(i).contains(searchKey)) {
                            matchIds.add(ids.get(i));
                            matchNames.add(shortNames.get(i));
                        }
                    }
                }
                // Called on both branches, so clearing the search also empties the result list.
                matchAdapter.notifyDataSetChanged();
            }
        });
    }

    //返回
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                //返回
                case R.id.tv_return:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class MatchAdapter extends RecyclerView.Adapter {
        public DingweiActivity activity = DingweiActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingwei3, parent, false);
            return new MatchViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MatchViewHolder matchViewHolder = (MatchViewHolder) holder;
            try {
                matchViewHolder.titleView.setText(matchNames.get(position));
                // position indexes matchNames/matchIds, not the full city lists, so the listener
                // must read from this adapter's lists.
                matchViewHolder.titleView.setOnClickListener(new ProvincePickClickListener(this, position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return matchNames.size();
        }

        public class MatchViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public MatchViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * 按首字母分组的城市列表
     */
    public class ShortNameAdapter extends RecyclerView.Adapter {
        public DingweiActivity activity = DingweiActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingwei2, parent, false);
            return new CityViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CityViewHolder cityViewHolder = (CityViewHolder) holder;
            try {
                cityViewHolder.nameView.setText(shortNames.get(position));
                // A header appears only when the letter differs from the previous row's letter.
                // With letters [A, A, B], rows 0 and 2 show headers and row 1 shows the divider
                // line. The " " sentinel for row 0 forces a header there.
                String currentFirst = firstLetters.get(position);
                String preFirst = position - 1 >= 0 ? firstLetters.get(position - 1) : " ";
                if (!preFirst.equals(currentFirst)) {
                    cityViewHolder.alphaView.setVisibility(View.VISIBLE);
                    cityViewHolder.alphaView.setText(currentFirst);
                    // The divider is hidden under a header so a new group does not start with a
                    // line.
                    cityViewHolder.lineView.setVisibility(View.INVISIBLE);
                } else {
                    cityViewHolder.alphaView.setVisibility(View.GONE);
                    cityViewHolder.lineView.setVisibility(View.VISIBLE);
                }
                cityViewHolder.nameView.setOnClickListener(new CityPickClickListener(this, position));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return shortNames.size();
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public TextView alphaView;
            public TextView nameView;
            public ImageView lineView;

            public CityViewHolder(View itemView) {
                super(itemView);
                RelativeLayout rl_item = itemView.findViewById(R.id.rl_item);
                alphaView = itemView.findViewById(R.id.alpha);
                nameView = itemView.findViewById(R.id.name);
                lineView = itemView.findViewById(R.id.iv_line);
            }
        }
    }

    /**
     * 热门城市
     */
    public class HotCityAdapter extends RecyclerView.Adapter {
        public DingweiActivity activity = DingweiActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingwei, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            try {
                headerViewHolder.titleView.setText(rShortNames.get(position));
                // position indexes rIds/rShortNames.
                headerViewHolder.titleView.setOnClickListener(new AreaPickClickListener(this, position));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from rIds while binding reads rShortNames, so both lists must be the
            // same length.
            return rIds.size();
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
            }
        }
    }

    public class LocationBarListener implements QuickLocationBar.OnLetterChangedListener {
        public DingweiActivity activity = DingweiActivity.this;

        @Override
        public void onLetterChanged(String letter) {
            // 显示选中字母，并把列表滚动到该字母的第一项
            cityDialog.setVisibility(View.VISIBLE);
            cityDialog.setText(letter);
            // Only the first character is compared, upper-cased on both sides; an empty letter
            // string would throw here.
            char section = letter.toUpperCase().charAt(0);
            // The scan stops at the first match and puts that row at the top of the list with zero
            // offset; if no city has the letter, the list does not move.
            for (int i = 0; i < shortNames.size(); i++) {
                if (firstLetters.get(i).toUpperCase().charAt(0) == section) {
                    ((LinearLayoutManager) rvShortNames.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    break;
                }
            }
        }

        @Override
        public void onNoLetterActive() {
            // Called when no letter is active any more, so the overlay goes away.
            cityDialog.setVisibility(View.GONE);
        }
    }
}
