package com.dalsaria.abaker.client;

/**
 * Receives the progress and the results of background tasks, keyed by the task id each task was
 * created with.
 */
public interface GindMandator {

	void postExecute(int taskId, String... results);

	void updateProgress(int taskId, Long... progress);
}
