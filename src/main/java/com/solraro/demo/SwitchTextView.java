/*
 * Text switcher that cycles through a list every four seconds, sliding and fading each entry in.
 * startRolling shows the current entry and starts a Timer running SwitchTask. That task advances
 * the public index on its own thread and posts SwitchUpdater to set the text on the UI thread.
 * Detaching cancels the timer, and reattaching restarts it with the saved list.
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

public class SwitchTextView extends TextSwitcher
{
	/**
	 * Shared with SwitchTask and SwitchUpdater: the task increments it off the UI thread and the
	 * updater reads it modulo size.
	 */
	public int index = 0;
	public int size;
	private Timer timer;
	private List<String> rollingTexts;

	public SwitchTextView(Context context)
	{
		super(context);
	}

	public SwitchTextView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// 设置ViewFactory
		setFactory(new ViewFactory()
		{
			@Override
			public View makeView()
			{
				// The factory builds each child as a centred, wrap-content TextView with 13dip
				// text.
				TextView textView = new TextView(context);
				textView.setTextColor(getResources().getColor(R.color.colorYellow5));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				textView.setLayoutParams(params);
				return textView;
			}
		});
		// 设置Switcher的动画
		TranslateAnimation in1 = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0.0f);
		// The incoming text rises from 50 pixels below while fading in, and the outgoing text
		// rises 50 pixels while fading out. Both take 2000 ms, half the 4-second tick period.
		TranslateAnimation out2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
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
	    // A null or empty list returns at once and leaves any running timer as it was.
	    if(texts==null||texts.size()==0) return;
	    this.size=texts.size();
		if (timer != null) timer.cancel();
		// Keeps the position within the new list: index 7 with 3 texts becomes 1.
		index %= size;
		setText(texts.get(index));
		rollingTexts = texts;
		timer = new Timer();
		// Delay 0 fires the first tick at once, so index goes straight to 1. Each call replaces the
		// previous Timer.
		timer.schedule(new SwitchTask(this, texts), 0, 4 * 1000);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// timer is null here either before any start or after a detach. rollingTexts is set only
		// by startRolling, so rolling restarts only in the second case.
		if (timer == null && rollingTexts != null) startRolling(rollingTexts);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (timer != null)
		{
			// Nulling the timer is what lets onAttachedToWindow restart rolling.
			timer.cancel();
			timer = null;
		}
	}
}
