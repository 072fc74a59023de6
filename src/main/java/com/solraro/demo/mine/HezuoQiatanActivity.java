/*
 * Shows the text passed in the "cooperation" intent extra in a single text view under a
 * transparent, full-screen status bar. If the extra is absent, getStringExtra gives null and the
 * view shows no text.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

public class HezuoQiatanActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hezuo_qiatan);
		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		// On API 21 and up the layout draws behind the status bar, which is then made transparent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		
		TextView tvContent = findViewById(R.id.tv_content);
		Intent intent = getIntent();
		String cooperation = intent.getStringExtra("cooperation");
		tvContent.setText(cooperation);
	}
	
	public void onclick(View v){
		try{
			switch(v.getId()){
				case R.id.tv_return:
					finish();
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
