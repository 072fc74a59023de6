/*
 * Shows a customer-service chat screen as a RecyclerView of 15 fixed rows inside a
 * NestedScrollView. onCreate attaches KefuAdapter and posts a scroll to the bottom so the last row
 * is visible. Each row layout holds both the service-side and the user-side views, and binding
 * switches which pair is visible by row parity. The local handler maps status codes to toasts or
 * the login screen.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

public class ZaixianKefuActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public NestedScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaixian_kefu);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        scrollView = findViewById(R.id.ns_scrollview);
        recyclerView = findViewById(R.id.rv_recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        KefuAdapter adapter = new KefuAdapter();
        recyclerView.setAdapter(adapter);

        // start at the latest message
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        // The 404 and 500 branches call toString on msg.obj, so any sender of those codes must set
        // obj.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what){
                        case 200:

                            break;
                        case 401:
                            AppUtils.showToast(ZaixianKefuActivity.this, "登录信息已失效，请重新登录");
                            Intent it = new Intent(ZaixianKefuActivity.this, LoginActivity.class);
                            startActivity(it);
                            break;
                        case 404:

                            AppUtils.showToast(ZaixianKefuActivity.this, msg.obj.toString());
                            break;
                        case 500:

                            AppUtils.showToast(ZaixianKefuActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Supplies rows without backing data; only position decides how a row looks.
     */
    public class KefuAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zaixian_kefu, parent, false);
            KefuViewHolder kefuViewHolder = new KefuViewHolder(inflate);
            return kefuViewHolder;
        }

        /**
         * Looks up the row's four views once per inflated row so binding only toggles their
         * visibility.
         */
        public class KefuViewHolder extends RecyclerView.ViewHolder{

            public TextView content1,content2;
            public ImageView kefuIcon,userIcon;

            public KefuViewHolder(@NonNull View itemView) {
                super(itemView);
                content1 = itemView.findViewById(R.id.tv_content1);
                content2 = itemView.findViewById(R.id.tv_content2);
                kefuIcon = itemView.findViewById(R.id.iv_kefu);
                userIcon = itemView.findViewById(R.id.iv_yonghu);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            KefuViewHolder myHolder = (KefuViewHolder) holder;
            try {
                // odd rows show the user's side instead of the service side
                if (position % 2 == 1) {
                    // INVISIBLE rather than GONE keeps the hidden side's space in the row. For
                    // example, position 0 shows the service side, 1 the user side, and 14 the
                    // service side again.
                    myHolder.content1.setVisibility(View.INVISIBLE);
                    myHolder.kefuIcon.setVisibility(View.INVISIBLE);
                    myHolder.content2.setVisibility(View.VISIBLE);
                    myHolder.userIcon.setVisibility(View.VISIBLE);
                } else {
                    myHolder.content1.setVisibility(View.VISIBLE);
                    myHolder.kefuIcon.setVisibility(View.VISIBLE);
                    myHolder.content2.setVisibility(View.INVISIBLE);
                    myHolder.userIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The list length is fixed, so the screen always shows 15 alternating rows.
            return 15;
        }
    }

    /**
     * Handles only the back control, which closes the screen; other ids are ignored.
     */
    public void onclick(View view){
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
