/*
 * Variant of the rolling text switcher with centred 14dip text, a 100-pixel slide and a timer that
 * is never null. startRolling cancels the current Timer and schedules Switch2Task every four
 * seconds. That task advances index and posts Switch2Updater, which shows the entry at index
 * modulo size. A flag records a detach so that reattaching can restart rolling with the saved
 * list.
 */
package com.solraro.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;

public class SwitchTextView2 extends TextSwitcher
{
	public int index = 0;
	public int size;
	/**
	 * Created in both constructors and replaced, never nulled, by startRolling. It is public, so
	 * outside code can cancel it too.
	 */
	public Timer timer;
	private List<String> rollingTexts;
	/**
	 * Needed because timer is never null here, so the timer alone cannot show whether rolling was
	 * stopped by a detach.
	 */
	private boolean stoppedOnDetach;

	public SwitchTextView2(Context context)
	{
		super(context);
		timer =new Timer();
	}

	public SwitchTextView2(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		timer =new Timer();

		// 设置ViewFactory
		setFactory(new ViewFactory()
		{
			@Override
			public View makeView()
			{
				TextView textView = new TextView(context);
				textView.setTextColor(getResources().getColor(R.color.colorBlack5));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				textView.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				textView.setLayoutParams(params);
				return textView;
			}
		});
		// 设置Switcher的动画
		TranslateAnimation in1 = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
		TranslateAnimation out2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
		AlphaAnimation in2 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation out1 = new AlphaAnimation(1.0f, 0.0f);
		AnimationSet inSet = new AnimationSet(true);
		inSet.addAnimation(in1);
		inSet.addAnimation(in2);
		inSet.setDuration(2000);
		AnimationSet outSet = new AnimationSet(true);
		outSet.addAnimation(out2);
		outSet.addAnimation(out1);
		outSet.setDuration(2000);
		setInAnimation(inSet);
		setOutAnimation(outSet);
	}

	public void startRolling(final List<String> texts)
	{
	    if(texts==null||texts.size()==0)
        {
            return;
        }
	    this.size=texts.size();
	    rollingTexts = texts;
        // Unlike in SwitchTextView, index is never reduced, only read modulo size. Index 5 with 2
        // texts shows item 1, and index keeps counting up.
        setText(texts.get(index%size));
        // A cancelled Timer cannot schedule again, so a new one is made. Cancelling first keeps
        // the old one from ticking alongside the new one.
        timer.cancel();
        timer =new Timer();
        timer.schedule(new Switch2Task(this, texts), 0, 4 * 1000);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (stoppedOnDetach && rollingTexts != null)
		{
			stoppedOnDetach = false;
			startRolling(rollingTexts);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Cancelling leaves timer non-null; startRolling builds a fresh one on reattach.
		timer.cancel();
		stoppedOnDetach = true;
		super.onDetachedFromWindow();
	}
}
