/*
 * Streams a URL's body into a file on external storage in 1 KB chunks, updates the given progress
 * dialog after each chunk and returns the saved file. Any failure is thrown to the caller.
 */
package com.ellaza.jht.app.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，在子线程中调用
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// A null path throws MalformedURLException, which the callers report as a failed download.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// The maximum comes from the Content-Length header and the progress is the running byte
		// total, so both are in bytes.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		// 文件名取链接的最后一段，存到外部存储，安装程序可以读取
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
