/*
 * Persists data on local storage and fetches files over HTTP, reporting failure through return
 * values (false, null or "") rather than exceptions. save and load write and read a
 * Java-serialized object at the cache-directory path built by getFullFileName. Both are
 * synchronized on the instance, so concurrent callers, such as FacebookLogic's worker threads,
 * never interleave on a cached object. The remaining methods copy streams into files from URLs,
 * assets, raw resources or other files, and read and write text. Exceptions are caught and
 * printed, except in copyFile, which passes them on.
 */
package com.fenrolia.me.logic;

import android.content.res.AssetManager;
import android.util.Log;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.communication.CommunicationManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilesManager {
	/**
	 * Appended by getFullFileName; for example, the name "profile" maps to <cacheDir>/profile.atl.
	 */
	private static final String FILE_ENDING = ".atl";

	/**
	 * Replaces any existing file with the serialized object. Returns false on any exception, e.g.
	 * an object that is not Serializable; a file created before the failure is left behind, and
	 * load then returns null for it.
	 */
	public synchronized boolean save(String uniqueFileName, Object o){
		try{
			String fullFileName = getFullFileName(uniqueFileName);
			File f = new File(fullFileName);
			if (f.exists()){
				f.delete();
			}

			// Needed when the unique name contains '/', which puts the file in a subdirectory of
			// the cache.
			f.getParentFile().mkdirs(); 
			f.createNewFile();

			FileOutputStream fos = new FileOutputStream(f);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(o);
				oos.close();
			} finally {
				fos.close();
			}

			return true;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * A missing file and an unreadable one both give null, so callers cannot tell them apart.
	 * Callers cast the result to the type they saved.
	 */
	public synchronized Object load(String uniqueFileName){
		try{
			String fullFileName = getFullFileName(uniqueFileName);
			File f = new File(fullFileName);
			if (!f.exists()){
				return null;
			}

			FileInputStream fis = new FileInputStream(f);
			Object ret;
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				ret = ois.readObject();

				ois.close();
			} finally {
				fis.close();
			}

			return ret;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true whether or not the file existed or File.delete succeeded; only an exception
	 * gives false.
	 */
	public boolean delete(String uniqueFileName){
		try{
			String fullFileName = getFullFileName(uniqueFileName);
			File f = new File(fullFileName);

			if (f.exists()){
				f.delete();
			}

			return true;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Streams a URL's body into toFile and returns true only once the whole body has been written.
	 * MEGABYTE is 5120 bytes and sizes both the stream buffer and the copy buffer.
	 */
	public boolean downloadFile(String urlString, String toFile, boolean addToken){
		int MEGABYTE = 5 * 1024;
		boolean ret = false;

		try {
			// Rejected before any connection is opened.
			if (urlString == null || "".equals(urlString)){
				return false;
			}

			if (CommunicationManager.DEBUG){
				Log.i("Downloading File", "URL: " + urlString);
			}

			HttpURLConnection urlConnection = null;
			URL url = new URL(urlString);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
			urlConnection.addRequestProperty("User-Agent", "Chrome");
			urlConnection.addRequestProperty("Referer", "google.com");

			if (addToken) {
				urlConnection.addRequestProperty("Fenrolia-Token", AppManager.getInstance().getFenroliaToken());
			}

			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);

			int status = urlConnection.getResponseCode();
			boolean redirect = false;

			// normally, 3xx is redirect
			if (status != HttpURLConnection.HTTP_OK)
			{
				if (status == HttpURLConnection.HTTP_MOVED_TEMP
						|| status == HttpURLConnection.HTTP_MOVED_PERM
						|| status == HttpURLConnection.HTTP_SEE_OTHER)
				{
					redirect = true;
				}
			}

			if (redirect) {

				// get redirect url from "location" header field
				String newUrl = urlConnection.getHeaderField("Location");

				// get the cookie if need, for login
				String cookies = urlConnection.getHeaderField("Set-Cookie");

				// open the new connnection again
				urlConnection.disconnect();
				URL redirectUrl = new URL(url, newUrl);
				urlConnection = (HttpURLConnection) redirectUrl.openConnection();
				// Passes on the cookie from the redirect response; the value is null when no
				// Set-Cookie header was sent.
				urlConnection.setRequestProperty("Cookie", cookies);
				urlConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
				urlConnection.addRequestProperty("User-Agent", "Mozilla");
				urlConnection.addRequestProperty("Referer", "google.com");

				// The token header is re-sent only when isSameHost accepts the target.
				if (addToken && isSameHost(url, redirectUrl)) {
					urlConnection.addRequestProperty("Fenrolia-Token", AppManager.getInstance().getFenroliaToken());
				}
			}

			InputStream inputStream = null;
			FileOutputStream fileOutput = null;
			try {
				inputStream = urlConnection.getInputStream();

				BufferedInputStream bufIS = new BufferedInputStream(inputStream, MEGABYTE);

				// The old file is removed before writing; if reading fails part way, a partial
				// file stays at toFile and false is returned.
				File file = new File(toFile);
				if (file.exists()){
					file.delete();
				}

				file.getParentFile().mkdirs();
				file.createNewFile();

				fileOutput = new FileOutputStream(file);

				byte[] buffer = new byte[MEGABYTE];
				int bytesRead = 0;

				while ((bytesRead = bufIS.read(buffer)) != -1) 
				{
					fileOutput.write(buffer, 0, bytesRead);
				}

				fileOutput.flush();
				fileOutput.close();

				bufIS.close();

				ret = true;
			} finally {
				closeQuietly(fileOutput);
				closeQuietly(inputStream);
				urlConnection.disconnect();
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ret = false;
		} 

		return ret;

	}
	
	/**
	 * Hosts must match case-insensitively, and the scheme must stay the same or become https. For
	 * example, http to https on the same host is true, https to http is false, and another host is
	 * false.
	 */
	private static boolean isSameHost(URL original, URL target) {
		if (original.getHost() == null || !original.getHost().equalsIgnoreCase(target.getHost())) {
			return false;
		}
		return "https".equalsIgnoreCase(target.getProtocol()) || original.getProtocol().equalsIgnoreCase(target.getProtocol());
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for an exact match among the root asset names and copies the first one found. The
	 * empty target file is created before the search, so it exists even when no asset matches.
	 */
	public void copyAssets(String fileName, String localPath) {

		AssetManager assetManager = FenroliaApplication._context.getAssets();
		String[] files = null;

		try {
			files = assetManager.list("");
			
			File f = new File(localPath);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		for(String filename : files) {
			if (filename.equals(fileName)) {
				InputStream in = null;
				OutputStream out = null;

				try {
					in = assetManager.open(filename);     
					out = new FileOutputStream(localPath);
					copyFile(in, out);
					in.close();
					in = null;
					out.flush();
					out.close();
					out = null;
				} 
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					closeQuietly(in);
					closeQuietly(out);
				}
				break;
			}
		}      
	}

	/**
	 * Copies a raw resource into localPath, overwriting it; errors are printed and the method
	 * returns normally.
	 */
	public void copyRawResource(int resId, String localPath) {
		InputStream in = null;
		OutputStream out = null;

		try {
			File f = new File(localPath);
			f.getParentFile().mkdirs();
			f.createNewFile();

			in = FenroliaApplication._context.getResources().openRawResource(resId);
			out = new FileOutputStream(localPath);

			byte[] buff = new byte[1024];
			int read = 0;

			try {
				// Stops when read returns 0 or -1.
				while ((read = in.read(buff)) > 0) {
					out.write(buff, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes text with the platform default charset, replacing any existing file.
	 */
	public void saveTextFile(String text, String localPath){
		try {
			File f = new File(localPath);
			if (f.exists()){
				f.delete();
			}

			f.getParentFile().mkdirs();
			f.createNewFile();

			FileOutputStream fk = new FileOutputStream(f);
			try {
				OutputStreamWriter fileWriter = new OutputStreamWriter(fk);

				fileWriter.append(text);

				fileWriter.close();
			} finally {
				fk.close();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a cache name rather than a path: "notes" reads <cacheDir>/notes.atl. Line breaks are
	 * dropped, so lines "a" and "b" give "ab". A missing file gives "".
	 */
	public String readTextFile(String fileHash){
		try {
			String s = "";
			FileInputStream fstream = new FileInputStream(getFullFileName(fileHash));
			try {
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				String line;
				while ((line = br.readLine()) != null)   {
					s += line;
				}

				br.close();
				in.close();
			} finally {
				fstream.close();
			}

			return s; 
		}
		catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Leaves both streams open; the caller owns and closes them.
	 */
	public void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	public String getFullFileName(String uniqueFileName){
		return FenroliaApplication._context.getCacheDir() + "/" + uniqueFileName + FILE_ENDING;
	}

	/**
	 * Does nothing when either file is null, and overwrites dst.
	 */
	public void copy(File src, File dst) {
		try {
			if (src == null || dst == null) return;

			if (dst.exists()){
				dst.delete();
			}

			dst.getParentFile().mkdirs();
			dst.createNewFile();

			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
