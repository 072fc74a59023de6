/*
 * Timer task for SwitchTextView2. On the Timer thread it increments the view's index, then posts a
 * Switch2Updater so the text change happens on the UI thread.
 */
package com.solraro.demo;

import java.util.List;
import java.util.TimerTask;

public class Switch2Task extends TimerTask
{
	public final SwitchTextView2 switchView;
	public final List texts;

	public Switch2Task(final SwitchTextView2 textView, final List texts)
	{
		this.switchView = textView;
		this.texts = texts;
	}

	@Override
	public void run()
	{
		switchView.index++;
		switchView.post(new Switch2Updater(this));
	}
}
