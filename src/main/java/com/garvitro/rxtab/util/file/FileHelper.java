package com.garvitro.rxtab.util.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.garvitro.rxtab.app.RxTabApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File utilities for backup, restore, attachments and help pages.
 */
public final class FileHelper {

	private FileHelper() {
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delteFile(child);
			}
		}
		file.delete();
	}

	public static void copyFile(File src, File dst) throws IOException {
		copy(new FileInputStream(src), dst);
	}

	/**
	 * Copies the stream into dst and closes the stream.
	 */
	public static void copy(InputStream in, File dst) throws IOException {
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			closeFile(in);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Copies the directory tree src into dst; a missing src gives an empty dst.
	 */
	public static void copyDirectory(File src, File dst) throws IOException {
		dst.mkdirs();
		File[] children = src.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				copyDirectory(child, new File(dst, child.getName()));
			} else {
				copyFile(child, new File(dst, child.getName()));
			}
		}
	}

	public static void closeFile(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			Log.e("FileHelper", "unable to close " + e.getMessage());
		}
	}

	/**
	 * Zips the contents of dir (not dir itself), keeping paths relative to it and empty folders.
	 */
	public static void zip(File dir, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zip(dir, "", out);
		} finally {
			out.close();
		}
	}

	private static void zip(File dir, String prefix, ZipOutputStream out) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				zip(child, name + "/", out);
			} else {
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(child);
				try {
					copy(in, out);
				} finally {
					closeFile(in);
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Extracts zipFile into dir. An entry pointing outside dir fails the whole unzip.
	 */
	public static void unzip(File zipFile, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			String root = dir.getCanonicalPath() + File.separator;
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) {
					throw new IOException("Invalid entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * "attch_" and the time as yyMMddHHmmss, the part after '_' that the attachments gallery reads
	 * as the date.
	 */
	public static String attachmentName() {
		return "attch_" + new SimpleDateFormat("yyMMddHHmmss").format(new Date());
	}

	/**
	 * A readable file path for a picked file or content Uri. When the provider gives no file path,
	 * the content is copied to the temp directory under its display name.
	 */
	public static String getPath(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String name = attachmentName();
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead()) {
						return c.getString(data);
					}
					int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (display >= 0 && c.getString(display) != null) {
						String shown = new File(c.getString(display)).getName();
						if (!shown.isEmpty() && !".".equals(shown) && !"..".equals(shown)) {
							name = shown;
						}
					}
				}
			} finally {
				c.close();
			}
		}
		File copy = new File(RxTabApp.getTempDir(), name);
		copy(context.getContentResolver().openInputStream(uri), copy);
		return copy.getPath();
	}

	/**
	 * The help page assets/help/&lt;name&gt; as text; a page that cannot be read gives a short
	 * message page.
	 */
	public static String readHelpFileContent(Context context, String name) {
		try {
			InputStream in = context.getAssets().open("help/" + name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				closeFile(in);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("FileHelper", "help page " + name, e);
			return "<html><body>Help page not available</body></html>";
		}
	}
}
