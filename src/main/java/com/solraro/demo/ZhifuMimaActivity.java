/*
 * Collects a six-character code one character per EditText, moving focus forward as each box fills
 * and back as one empties, then passes the joined string, along with the name and idcard extras
 * this screen was started with, to ZhifuMima2Activity for a result. Each box's TextWatcher cuts
 * extra input down to its first character. That setText fires the same watcher again with length
 * 1, which then advances focus. A delete key release on boxes two to six clears all six boxes and
 * puts focus back on box one. The result code from the second screen decides whether this screen
 * restarts, stays open or closes.
 */
package com.solraro.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

public class ZhifuMimaActivity extends AppCompatActivity {
    /**
     * The six boxes in entry order; their texts joined in this order make the "password" extra.
     */
    public EditText digit1, digit2, digit3, digit4, digit5, digit6;
    /**
     * Read from the starting intent in onCreate and forwarded unchanged to the next screen; each
     * is null if the caller left that extra out.
     */
    public String name,idCard;

    /**
     * Clears every box rather than only the current one, so entry always restarts from box one.
     * Returning false lets the key event continue to the EditText's own handling as well.
     */
    public class KeyClearListener implements View.OnKeyListener{
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_UP is handled, so one press clears once rather than on both key down and
            // key up.
            if(event.getAction() == KeyEvent.ACTION_UP){
                if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                    digit1.setText("");
                    digit2.setText("");
                    digit3.setText("");
                    digit4.setText("");
                    digit5.setText("");
                    digit6.setText("");

                    // Clearing boxes two to six fires each watcher's empty branch in turn, and
                    // each one moves focus back a box, so focus is left on box five; this request
                    // is what finally puts it on box one.
                    digit1.setFocusable(true);
                    digit1.requestFocus();
                }
            }
            return false;
        }
    }

    /**
     * Result code 1 reloads this screen by finishing it and restarting it with the same intent, so
     * the boxes come back empty with the same name and idcard. Code 2 leaves the screen open as it
     * is. Any other code closes it, including RESULT_CANCELED (0), which arrives when the next
     * screen sets no result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            // The intent is taken before finish so the restarted screen gets the same extras.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }else if(resultCode == 2){

        }else{
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu_mima);
        AppUtils.setStatusBar(ZhifuMimaActivity.this, true, R.color.colorWhite);

        //设置状态栏背景为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        name = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("idcard");

        digit1 = findViewById(R.id.et_1);
        digit2 = findViewById(R.id.et_2);
        digit3 = findViewById(R.id.et_3);
        digit4 = findViewById(R.id.et_4);
        digit5 = findViewById(R.id.et_5);
        digit6 = findViewById(R.id.et_6);

        // Focus starts on box one so typing begins there.
        digit1.setFocusable(true);
        digit1.setFocusableInTouchMode(true);
        digit1.requestFocus();

        digit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "12" into this box cuts it to "1". The setText call re-enters this
                // watcher with length 1, which moves focus to box two. Box one has no empty branch
                // because there is no earlier box to return to.
                if(s.length() == 1){
                    digit2.setFocusable(true);
                    digit2.requestFocus();
                }else if(s.length() > 1){
                    digit1.setText(s.subSequence(0,1));
                }
            }
        });

        digit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as box one, plus an empty branch that steps focus back to the
                // previous box when this one is cleared.
                if(s.length() == 1){
                    digit3.setFocusable(true);
                    digit3.requestFocus();
                }else if(s.length() > 1){
                    digit2.setText(s.subSequence(0,1));
                }else{
                    if(TextUtils.isEmpty(s)){
                        digit1.setFocusable(true);
                        digit1.requestFocus();
                    }
                }
            }
        });

        digit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing fills boxes forward, and deleting a character walks focus backward
                // through these empty branches.
                if(s.length() == 1){
                    digit4.setFocusable(true);
                    digit4.requestFocus();
                }else if(s.length() > 1){
                    digit3.setText(s.subSequence(0,1));
                }else{
                    if(TextUtils.isEmpty(s)){
                        digit2.setFocusable(true);
                        digit2.requestFocus();
                    }
                }
            }
        });

        digit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 1){
                    digit5.setFocusable(true);
                    digit5.requestFocus();
                }else if(s.length() > 1){
                    digit4.setText(s.subSequence(0,1));
                }else{
                    if(TextUtils.isEmpty(s)){
                        digit3.setFocusable(true);
                        digit3.requestFocus();
                    }
                }
            }
        });

        digit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 1){
                    digit6.setFocusable(true);
                    digit6.requestFocus();
                }else if(s.length() > 1){
                    digit5.setText(s.subSequence(0,1));
                }else{
                    if(TextUtils.isEmpty(s)){
                        digit4.setFocusable(true);
                        digit4.requestFocus();
                    }
                }
            }
        });

        digit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A character in box six submits only when boxes one to five are also filled.
                // Otherwise nothing happens and the user has to fill the gap.
                if(s.length() == 1){
                    boolean flag1 = TextUtils.isEmpty(digit1.getText().toString());
                    boolean flag2 = TextUtils.isEmpty(digit2.getText().toString());
                    boolean flag3 = TextUtils.isEmpty(digit3.getText().toString());
                    boolean flag4 = TextUtils.isEmpty(digit4.getText().toString());
                    boolean flag5 = TextUtils.isEmpty(digit5.getText().toString());
                    if(flag1 || flag2 || flag3 || flag4 || flag5){ //全部都输入才发起校验

                    }else{
                        // Box six becomes focusable again only when box five's watcher next
                        // receives exactly one character.
                        digit6.setFocusable(false);

                        // 启动密码输入框
                        Intent intent = new Intent(ZhifuMimaActivity.this, ZhifuMima2Activity.class);
                        // The six single characters in box order, for example "123456".
                        StringBuilder builder = new StringBuilder();
                        builder.append(digit1.getText().toString());
                        builder.append(digit2.getText().toString());
                        builder.append(digit3.getText().toString());
                        builder.append(digit4.getText().toString());
                        builder.append(digit5.getText().toString());
                        builder.append(digit6.getText().toString());
                        intent.putExtra("password",builder.toString());
                        intent.putExtra("name",name);
                        intent.putExtra("idcard",idCard);
                        // The outcome is handled in onActivityResult, which looks only at the
                        // result code and not at this request code.
                        startActivityForResult(intent,2);
                    }
                }else if(s.length() > 1){
                    digit6.setText(s.subSequence(0,1));
                }else{
                    if(TextUtils.isEmpty(s)){
                        digit5.setFocusable(true);
                        digit5.requestFocus();
                    }
                }
            }
        });

        // Box one gets no key listener, so delete there only removes its own character.
        digit2.setOnKeyListener(new KeyClearListener());
        digit3.setOnKeyListener(new KeyClearListener());
        digit4.setOnKeyListener(new KeyClearListener());
        digit5.setOnKeyListener(new KeyClearListener());
        digit6.setOnKeyListener(new KeyClearListener());
    }

    /**
     * Only tv_return is handled, and it closes the screen; any exception is printed and ignored.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()){
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
