/*
 * Prepares an Escape folder on external storage, removes any old copy of fileName there, then
 * signals the start and runs UpdateDownloader on a new thread.
 */
package org.cocos2dx.cpp;

import android.os.Environment;

import java.io.File;

public class AppUpdator {
	String updatePath;
	public void update(String url, String fileName) {
		// Without mounted external storage, nothing is created and only updateError is reported.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AppActivity.updateError();
			return;
		}
		
		updatePath = Environment.getExternalStorageDirectory() + "/Escape";
		File dir = new File(updatePath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		File targetFile = new File(updatePath + "/" + fileName);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		
		AppActivity.updateStart();
		new Thread(new UpdateDownloader(this, url, fileName)).start();
	}
}
