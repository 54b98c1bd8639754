/*
 * Streams a response body into a sibling ".part" file and renames it onto the target, so a partial
 * body never sits at filePath.
 */
package com.dalreren.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class FileDownloader {
	/** Saves the body to filePath; the file appears only when the whole body was read. */
	public void download(Context context, String url, HttpMethod method, List params, String filePath, String cookie)
			throws IOException {
		HttpURLConnection conn = NetInitializer.open(url, method, params, false, cookie, null);
		File file = new File(filePath);
		File part = new File(filePath + ".part");
		try {
			// Creates any missing parent folders before writing.
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				HttpRequest.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			// A failed rename throws; either way, the finally block deletes any leftover ".part"
			// file and disconnects.
			if (!part.renameTo(file)) {
				throw new IOException("cannot write " + filePath);
			}
		} finally {
			part.delete();
			conn.disconnect();
		}
	}
}
