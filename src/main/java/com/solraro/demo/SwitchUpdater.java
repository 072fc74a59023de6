package com.solraro.demo;

public class SwitchUpdater implements Runnable
{

	public final SwitchTask task;

	public SwitchUpdater(SwitchTask updater)
	{
		task = updater;
	}

	@Override
	public void run()
	{
		// The index is read when this runs and wrapped by size: index 5 with three texts shows
		// item 2.
		task.switchView.setText((CharSequence) task.texts.get(task.switchView.index%task.switchView.size));
	}
}
