/*
 * Runs on the UI thread and shows the entry at index modulo size; for example, index 4 with 3
 * texts shows item 1.
 */
package com.solraro.demo;

public class Switch2Updater implements Runnable
{

	public final Switch2Task task;

	public Switch2Updater(Switch2Task updater)
	{
		task = updater;
	}

	@Override
	public void run()
	{
		task.switchView.setText((CharSequence) task.texts.get(task.switchView.index%task.switchView.size));
	}
}
