/*
 * Runnable that streams a URL into a file in the updator's updatePath through an 8 KB buffer, then
 * opens the saved file as an Android package through the static AppActivity.activity. On any
 * failure the partial file is deleted and AppActivity.updateError is called, and the installer is
 * never started.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the update into the updator's folder, then opens the package installer on it. Any
 * failure reports updateError.
 */
class UpdateDownloader implements Runnable {
	private final AppUpdator updator;
	private final String url;
	private final String fileName;

	UpdateDownloader(AppUpdator updator, String url, String fileName) {
		this.updator = updator;
		this.url = url;
		this.fileName = fileName;
	}

	/**
	 * Android refuses network access on the main thread, so this must run on a worker thread.
	 */
	@Override
	public void run() {
		File file = new File(updator.updatePath, fileName);
		// try-with-resources closes both streams before the installer reads the file, and on
		// failure before the file is deleted.
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			AppActivity.updateError();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.activity.startActivity(intent);
	}
}
