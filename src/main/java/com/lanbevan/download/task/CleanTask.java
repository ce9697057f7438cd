package com.lanbevan.download.task;

import android.os.AsyncTask;

public class CleanTask extends AsyncTask<Void, Void, Void> {
	public final CacheCleaner cleaner;

	public CleanTask(CacheCleaner cleaner) {
		this.cleaner = cleaner;
	}

	public Void cleanInBackground(Void... params) {
		CacheCleaner.clean(cleaner);
		return null;
	}

	@Override
	public Void doInBackground(Void... params) {
		return cleanInBackground(params);
	}
}
