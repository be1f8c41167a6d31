/*
 * Blocking HTTP helpers over HttpURLConnection, with a 10-second connect and read timeout.
 * getPostData is the public entry point: it starts a thread that runs the four-argument sendPost.
 * It then hands the response body to the callback on that thread, or an empty string on any
 * failure. Every sendPost overload funnels into one that adds headers, writes the body in the
 * given charset, and returns null at the first failing step. mapToString and sendGet build
 * URL-encoded key=value strings.
 */
package com.garririx.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
	private static final String TAG = "MQLib";
	/**
	 * Seconds; multiplied by 1000 where it is passed on, giving 10000 ms for both the connect and
	 * read timeouts.
	 */
	private static final int TIME_OUT = 10;
	/**
	 * Receives the response body on the worker thread, not the UI thread, so UI work inside it
	 * must be posted back.
	 */
	public static interface PostDataCallback{
		public void response(String content);
	}
	
    private static Thread mThread = null;
	public static void getPostData(Context context, final String url, final String content, final PostDataCallback callback){
		getPostData(context, url, content, null, callback);
	}
	
	/**
	 * Returns immediately. The request runs on a new thread, and its result is delivered to
	 * callback, with null mapped to "". headers may be null.
	 */
	public static void getPostData(Context context, final String url, final String content, final Map<String, String> headers, final PostDataCallback callback){
		if(mThread == null){
			new Thread(new Runnable(){
				@Override
				public void run() {
					String data = HttpUtils.sendPost(url, content, headers);
					callback.response(data == null ? "" : data);
					mThread = null;
				}
			}).start();
		}
	}
	
	/**
	 * Joins entries as key=value pairs separated by '&'. Only values are URL-encoded in UTF-8;
	 * keys are appended as given, so {k:"a b"} gives "k=a+b". A null or empty map gives "", and
	 * pair order follows the map's iteration order.
	 */
	public static String mapToString(Map<String, String> params){
		StringBuilder stringBuilder = new StringBuilder("");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					String key = entry.getKey();
					String value = URLEncoder.encode(entry.getValue(), "utf-8");
					if(stringBuilder.length() > 0){
						stringBuilder.append("&");
					}
					stringBuilder.append(key);
					stringBuilder.append("=");
					stringBuilder.append(value);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "map string: " + stringBuilder.toString());		
		return stringBuilder.toString();
	}
	
    /**
     * Appends the encoded query with '&' if url already contains '?', or with '?' otherwise, then
     * reads the whole response as UTF-8. For example, url "x?y=1" with {a:"1 2"} becomes
     * "x?y=1&a=1+2". Returns null if either argument is null or on any exception.
     */
    private  static String sendGet(String url, Map<String, String> param) {
    		String ret = null;
           if (param == null || url == null)
               return ret;
           StringBuilder query = new StringBuilder();
           Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
           while (iterator.hasNext()) {
               if (query.length() > 0) {
                   query.append('&');
               }
               Map.Entry<String, String> entry = iterator.next();
               String key = entry.getKey();
               String value = "";
               try {
                   value = URLEncoder.encode(entry.getValue(), "UTF-8");
               }
               catch (UnsupportedEncodingException e) {
                   // A value that cannot be encoded is sent as an empty string, but its key is
                   // kept.
                   value = "";
               }
               query.append(key).append('=').append(value);
           }
           if (url.lastIndexOf('?') != -1)
        	   url = url + "&" + query.toString();
           else
               url = url + "?" + query.toString();
           

           HttpURLConnection connection = null;
           try {
               connection = (HttpURLConnection)new URL(url).openConnection();
               connection.setDoOutput(true);
               connection.setRequestMethod("GET");
               connection.setConnectTimeout(TIME_OUT * 1000);
               connection.setReadTimeout(TIME_OUT * 1000);

        		InputStream inputStream = connection.getInputStream();
        		
        		byte[] buffer = new byte[1024];
        		int length = inputStream.read(buffer, 0, buffer.length);
        		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        		// read returns -1 at end of stream; each chunk of up to 1024 bytes is copied
        		// before the next read.
        		for (; length != -1; ) {
                      outputStream.write(buffer, 0, length);
                      length = inputStream.read(buffer, 0, buffer.length);
           	  }
        		ret  = new String(outputStream.toByteArray(), "UTF-8");
        		outputStream.close();
           }
           catch (Exception e){
        	   
           }
           finally {
        	   if (connection != null) {
                   connection.disconnect();
               }
    		}
           
           return ret;
    }
    
    
    private static String sendPost(String strUrl, String content, Map<String, String> headers) { 
    	return sendPost(strUrl, content, "UTF-8", headers);
    }
    
    private static String sendPost(String strUrl, String content) { 
    	return sendPost(strUrl, content, "UTF-8");
    }
    
    private static String sendPost(String strUrl, String content, String charsetname) { 
    	return sendPost(strUrl, content, charsetname, null);
    }
    
    /**
     * The steps must run in this order: set options and method before getOutputStream, and write
     * and close the body before getInputStream, which sends the request and waits for the reply.
     * Each failure after the connection is opened disconnects it and returns null, so callers
     * treat null as failure.
     */
    private static String sendPost(String strUrl, String content, String charsetname, Map<String, String> headers) { 
        URL url = null; 
        try { 
            url = new URL( strUrl ); 
        } catch (MalformedURLException e){ 
            return null;  
        } 
        
        HttpURLConnection connection = null;
        try { 
            connection = (HttpURLConnection)url.openConnection();
            if (connection == null) return null;
        } catch (IOException e) { 
            return null;  
        } 
        
        connection.setDoOutput( true );
        connection.setConnectTimeout( TIME_OUT * 1000 );
        connection.setReadTimeout( TIME_OUT * 1000 );
        connection.setUseCaches( false );
        
        try {
        	connection.setRequestMethod( "POST" );
		} catch (ProtocolException e) {
			return null;
		}
        
        if(headers != null){
        	for(Map.Entry<String, String> entry : headers.entrySet()){
        		// addRequestProperty keeps earlier values for the same header name instead of
        		// replacing them.
        		connection.addRequestProperty(entry.getKey(), entry.getValue());
        	}
        }
       
        OutputStream os = null; 
        try { 
            os = connection.getOutputStream(); 
        } catch (IOException e1) { 
            connection.disconnect();
            return null;  
        } 
        
        try { 
            os.write( content.getBytes(charsetname) ); 
        } catch (UnsupportedEncodingException e) { 
            connection.disconnect();
            return null; 
        } catch (IOException e1) { 
            connection.disconnect();
            return null;  
        } 
        try { 
            os.flush();  
            os.close(); 
        } catch (IOException e1) { 
            connection.disconnect();
            return null;  
        } 

        // Start the query 
        InputStream is = null; 
        try { 
            is = connection.getInputStream(); 
        } catch (IOException e1) { 
        	Log.d(TAG, "get input err: " + e1.getMessage());
            e1.printStackTrace();
            connection.disconnect();
            return null;  
        } 
        int numberRead = 0; 
        try { 
            byte[] readBytes = null; 
            int  numberAvailable = is.available();
            // available() is only an estimate and can be 0 before data arrives, in which case a
            // 1024-byte buffer is used. Either way, the loop reads until -1.
            if(numberAvailable == 0) numberAvailable = 1024;
            readBytes = new byte[numberAvailable]; 
            numberRead  = is.read(readBytes, 0, readBytes.length); 
           
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (numberRead  != -1) { 
                outputStream.write(readBytes, 0, numberRead ); 
                numberRead  = is.read(readBytes, 0, readBytes.length); 
            } 
            // The response is decoded with the same charset that encoded the request body.
            return new String(outputStream.toByteArray(), charsetname);
        } catch (IOException e) { 
        } finally {
        	if (connection != null) {
                connection.disconnect();
            }
		}
        
        return null;
    } 
}
