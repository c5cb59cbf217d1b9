/*
 * Fetches content over HTTP(S) through java.net URLs in three forms: a raw InputStream, the whole
 * body as a String, or a decoded Bitmap. getStringFromUrl chains getInputStream into
 * convertStreamToString, which reads the body and closes the stream. getImageByUrl opens its own
 * content stream and closes it itself. Failures are logged or printed and come back as a null
 * return rather than an exception.
 */
package com.fenrolia.me.ui.asyncimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HTTPEngine
{

	/**
	 * The caller owns the returned stream and must close it; null comes back when the URL is
	 * malformed or opening the connection fails.
	 */
	public static InputStream getInputStream(String url){
		
		URL theUrl;
		try {
	
			theUrl = new URL(url);
	
			URLConnection urlConnection = theUrl.openConnection();
	  	  
	        InputStream in = urlConnection.getInputStream();
	        return in;

		} catch (IOException e) {
			Log.e("HTTPEngine.getInputStream", "url " + url +", " + e.getMessage(), e);	
		}
		return null;
	}
	
	public static String getStringFromUrl(String url)
	{
		InputStream stream = getInputStream(url);
		return stream == null ? null : convertStreamToString(stream);
	}
	
	private static String convertStreamToString(InputStream is)
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        // readLine strips line terminators, so every line, the last included, gets a trailing
	        // \n; "a\r\nb" becomes "a\nb\n".
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (Exception e) {
			Log.e("HTTPEngine.getInputStream","2. " + e.getMessage(), e);
			return null;
	    } finally {
	        try {
	            is.close();
	        } catch (Exception e) {
	    		Log.e("HTTPEngine.getInputStream","3. " + e.getMessage(), e);

	        }
	    }
	    return sb.toString();
	} 
	
	public static Bitmap getImageByUrl(String url)
	{
		InputStream in = null;
		try {
			URL urlConn  = new URL(url);
			in = (InputStream)urlConn.getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return null;
	
	}


}
