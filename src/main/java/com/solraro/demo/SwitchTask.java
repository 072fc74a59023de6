/*
 * Timer task for SwitchTextView. On the Timer thread it increments the view's index, then posts a
 * SwitchUpdater so the text change happens on the UI thread.
 */
package com.solraro.demo;

import java.util.List;
import java.util.TimerTask;

public class SwitchTask extends TimerTask
{
	public final SwitchTextView switchView;
	public final List texts;

	public SwitchTask(final SwitchTextView textView, final List texts)
	{
		this.switchView = textView;
		this.texts = texts;
	}

	@Override
	public void run()
	{
		switchView.index++;
		switchView.post(new SwitchUpdater(this));
	}
}
