/*
 * Shows a vertical list of bank rows in a RecyclerView, one item_select_bank row per adapter
 * position with divider lines between them, and closes the screen when the return view is clicked.
 * onCreate wires the layout manager, the divider and the inner adapter once, and the adapter's
 * holder looks up each row's title, money and date text views.
 */
package com.solraro.demo.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.solraro.demo.R;

import androidx.recyclerview.widget.DividerItemDecoration;

public class SelectBankActivity extends androidx.appcompat.app.AppCompatActivity {

    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        AppUtils.setStatusBar(this,true,R.color.colorWhite);

        // 获取 RecyclerView
        recyclerView = findViewById(R.id.rv_recyclerview);

        // 使用一个 LinearLayoutManager
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        // Rows can't be laid out until a layout manager is set, and the divider added next uses
        // the same vertical orientation as this default LinearLayoutManager.
        recyclerView.setLayoutManager(layoutManager);

        // 添加分割线
        recyclerView.addItemDecoration
                (new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // 使用自定义Adapter
        BankAdapter mAdapter = new BankAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    public class BankAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the list, while RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_bank, parent, false);
            return new BankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BankViewHolder ViewHolder = (BankViewHolder) holder;
        }

        @Override
        public int getItemCount() {
            // The count is a constant, so the list shows exactly five rows.
            return 5;
        }

        // 自定义一个ViewHolder
        public class BankViewHolder extends RecyclerView.ViewHolder {

            public BankViewHolder(View view) {
                super(view);

                TextView tv_title = view.findViewById(R.id.tv_title);
                TextView tv_money = view.findViewById(R.id.tv_money);
                TextView tv_date = view.findViewById(R.id.tv_date);
            }
        }
    }

    /**
     * Only the view with id tv_return does anything, and it closes the activity; other ids are
     * ignored, and exceptions are printed rather than thrown.
     */
    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_return) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
