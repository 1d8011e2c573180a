/*
 * Downloads the file at the URL given to the constructor on a background thread and writes it to
 * temp.pdf in the public Downloads directory, overwriting any earlier copy. While the bytes are
 * copied, progress is published as a percentage string. On the UI thread, onPostExecute then
 * reports either the saved path or an error to the FileDownloadListener, depending on whether the
 * copy loop finished.
 */
package com.pelmeren.securemotesmartapp.async;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.listeners.FileDownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask extends AsyncTask<String, String, String>{
	private String fileUrl;
	private FileDownloadListener listener;
	/**
	 * The path is computed once per task from external storage, and every download goes to the
	 * same file name.
	 */
	private String DOWNLOAD_PATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			+ File.separator + "temp.pdf";
	private boolean isDownloaded=false;
	public DownloadFileTask(String fileUrl, FileDownloadListener listener) {
		this.fileUrl = fileUrl;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... f_url) {
		int count;
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100%
			// progress bar
			int lenghtOfFile = connection.getContentLength();

			// download the file
			 input = new BufferedInputStream(url.openStream(), 8192);

			// Output stream
			ApacheUtils.printDebugLog(Log.DEBUG,"PATH="+ DOWNLOAD_PATH);
			output = new FileOutputStream(DOWNLOAD_PATH);
			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				// Multiplying the long total by 100 before dividing keeps large files from
				// overflowing an int. After 512 of 2048 bytes, this publishes "25".
				total += count;
				// publishing the progress....
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));

				// writing data to file
				output.write(data, 0, count);

			}
			// This line is reached only when the copy loop ends without an exception, and
			// onPostExecute checks this flag.
			isDownloaded = true;
		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
		} finally {
			// Closing in finally releases both streams whether the copy succeeded or threw.
			ApacheUtils.closeStream(input);
			ApacheUtils.closeStream(output);
		}

		return null;

	}

	@Override
	protected void onPostExecute(String file_url) {
		if (isDownloaded) {
			listener.fileDownloaded(DOWNLOAD_PATH);
		} else {
			listener.fileDownloadError("file error");
		}
	}

}
