/*
 * Extracts a zip archive into a destination directory, either on a background thread that reports
 * to a listener or synchronously with a boolean result. Both paths pass every entry to unzipEntry,
 * which resolves each name against the destination and rejects names that escape it. Both delete
 * the archive only after all entries succeed. On the async path the listener is called on the
 * worker thread, not the UI thread.
 */
package com.fenrolia.me.logic;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper {

	private static final String TAG = "UnZip";

	private static final int EOF = -1;

	/**
	 * Copy buffer of 4096 bytes.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	private String _fileName;

	private String _destinationPath;

	private IUnZipListener _listener;

	public interface IUnZipListener {
		/**
		 * Receives the destination path, not the archive name.
		 */
		public void onUnzipSuccess(String fileName);

		public void onUnzipError(String errorMessage);
	}

	public UnZipper(IUnZipListener listener, String fileName, String destinationPath) {
		_fileName = fileName;
		_destinationPath = destinationPath;
		_listener = listener;
	}

	public String getFileName() {
		return _fileName;
	}

	public String getDestinationPath() {
		return _destinationPath;
	}

	/**
	 * Returns at once; the outcome arrives through the listener.
	 */
	public void unzip() {
		Log.d(TAG, "unzipping " + _fileName + " to " + _destinationPath);
		(new UnZipTask(_fileName, _destinationPath)).start();
	}
	
	/**
	 * Runs the same extraction on the caller's thread. If any entry fails it returns false and
	 * leaves the archive in place, though entries already written stay on disk.
	 */
	public boolean unzipSyncronized(){
		
		File zipfile = new File(_fileName);
		try {
			ZipFile zip = new ZipFile(zipfile);
			
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();

			while (entries.hasMoreElements()) {
				unzipEntry(zip, entries.nextElement(), _destinationPath);
			}
			
			zipfile.delete();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Error while extracting file " + zipfile, e);
		}
		return false;
	}

	private class UnZipTask extends Thread {

		String _filePath;

		String _destinationPath;

		public UnZipTask(String filePath, String destinationPath) {
			_filePath = filePath;
			_destinationPath = destinationPath;
		}

		@Override
		public void run() {
			boolean success = true;
			File zipfile = new File(_filePath);
			try {
				ZipFile zip = new ZipFile(zipfile);

				@SuppressWarnings("unchecked")
				Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();

				while (entries.hasMoreElements()) {
					unzipEntry(zip, entries.nextElement(), _destinationPath);
				}

				zipfile.delete();
			} catch (Exception e) {
				success = false;
				Log.e(TAG, "Error while extracting file " + zipfile, e);
			}
			// With no listener the outcome is only logged.
			if (_listener != null) {
				if (success)
					_listener.onUnzipSuccess(_destinationPath);
				else
					_listener.onUnzipError("ERROR");
			}
			super.run();
		}
	}

	public static void createDir(File dir) {
		if (dir.exists()) {
			return;
		}
		dir.mkdirs();
	}

	public static void createDir(String dir) {
		createDir(new File(dir));
	}

	/**
	 * Canonical paths collapse ".." and symlinks, so an entry "../x" under /data/out resolves to
	 * /data/x and is rejected. The separator is appended so that /data/out2 does not pass as lying
	 * inside /data/out. An entry that resolves to the base directory itself is allowed.
	 */
	private static File resolveEntry(String outputDir, String entryName) throws IOException {
		String basePath = new File(outputDir, "").getCanonicalPath();
		File outputFile = new File(outputDir, entryName);
		String outputPath = outputFile.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!outputPath.equals(basePath) && !outputPath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
		return outputFile;
	}

	private static void unzipEntry(ZipFile zip, ZipEntry zipentry, String outputDir) throws IOException {

		if (zipentry.isDirectory()) {
			createDir(resolveEntry(outputDir, zipentry.getName()));
			return;
		}

		File outputFile = resolveEntry(outputDir, zipentry.getName());
		// Parent directories are created because an archive need not list directory entries before
		// the files inside them.
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		Log.v(TAG, "Extracting: " + zipentry);

		BufferedInputStream inputStream = new BufferedInputStream(zip.getInputStream(zipentry));
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

		try {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	        int n = 0;
	        while (EOF != (n = inputStream.read(buffer))) {
	        	outputStream.write(buffer, 0, n);
	        }
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}
}
