/*
 * Performs a blocking HTTP GET that fills a RequestObject in place. Also builds random
 * alphanumeric codes and a script snippet that sends a browser to a URL.
 */
package Common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.Scanner;

public class CNetwork {
	
	public static RequestObject sendGetRequest(RequestObject ro) {
		HttpURLConnection httpConnection = null;
		try {
			ro.requestStatus = 1;
	        String reqUrl = ro.url;
	        //Create connection
	        URL request_url = new URL(reqUrl);
	        URLConnection connection = request_url.openConnection();
	        connection.setConnectTimeout(5000);
	        
	        httpConnection = (HttpURLConnection) connection;

	        // getInputStream throws for error status codes, so the catch block reads the error
	        // body after statusCode has already been set.
	        ro.statusCode = httpConnection.getResponseCode();
	        
	        
	        InputStream in = httpConnection.getInputStream();
	        // The delimiter is the literal text eof, so the response runs up to its first
	        // occurrence or the end of the stream.
	        ro.response = new Scanner(in, "UTF-8").useDelimiter("eof").next();
	        // requestStatus becomes 2 on both the success path and the failure path.
	        ro.requestStatus = 2;
	        
		} catch (Exception e) {
			// no connection or no error body means there is nothing to read
			if (httpConnection != null) {
				InputStream error = httpConnection.getErrorStream();
				if (error != null) {
					ro.response = new Scanner(error, "UTF-8").useDelimiter("eof").next();
				}
			}
			CLog.log("Status Code: "+ro.statusCode);
			ro.requestStatus = 2;
		} 
		return ro;
	}

	
	
	public static String generateCode(int length) {
		String code = "";
		Random random = new Random();
		for(int i=0; i<length; i++) {
			// generate a number in the Ascii space
			int randnum = random.nextInt(35);
			if(randnum < 10) {
				if(randnum == 0) {
					randnum++;
				}
				code += (char)(48+randnum);
			}
			else {
				
				// not numeric
				// single out exceptions
				if(randnum == 24) {
					randnum++;
				}
				code += (char)(55+randnum);
			}
		}
		return code;
	}

	public static String redirect(String url) {
	    String data = "<script language=\"javascript\">";
	    data += "window.location=\""+ url +"\";";
	    data += "</script>";
	    return data;
	    
	}
}
