package com.dalsaria.abaker.downloader;

import com.dalsaria.abaker.client.GindMandator;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The running downloads, by file name, so that a thumb built again finds its issue's download and
 * takes over its progress and result.
 */
public enum DownloadsInProgress {

	INSTANCE;

	private final ConcurrentHashMap<String, DownloaderTask> downloads = new ConcurrentHashMap<>();

	void add(String fileName, DownloaderTask task) {
		downloads.put(fileName, task);
	}

	void remove(String fileName) {
		downloads.remove(fileName);
	}

	public boolean isBeingDownloaded(String fileName) {
		return downloads.containsKey(fileName);
	}

	public void changeMandator(String fileName, GindMandator mandator) {
		DownloaderTask task = downloads.get(fileName);
		if (task != null) {
			task.setMandator(mandator);
		}
	}
}
