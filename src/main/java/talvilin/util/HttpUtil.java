/*
 * Fetches URL content and posts form parameters over HTTP, then turns an ampersand-separated
 * name=value reply into a map. Both fetch methods read the whole body line by line and join the
 * lines with no separator. parseHttpResponse takes the string that submitPost returns, as main
 * shows.
 */
package talvilin.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpUtil {
	
	/**
	 * Seconds; multiplied by 1000 because setConnectionTimeout takes milliseconds, giving 60000.
	 */
	static int TIMEOUT = 60;
	/**
	 * Reads the whole content of the given URL as a single line-joined string.
	 * @param httpUrl
	 * @return
	 * @throws Exception
	 */
	public static String getHttpURLContent(String httpUrl) throws Exception
	{
		String results = "";
		
		// Create a URL for the desired page
        URL url = new URL(httpUrl);

        // Read all the text returned by the server
        URLConnection con = url.openConnection();
     
        BufferedReader rd = new BufferedReader(
            		new InputStreamReader(con.getInputStream()));
        String line = "";
        while ((line = rd.readLine()) != null) {
        	// The line terminators stripped by readLine are not restored, so "a\nb" becomes "ab".
        	results += line;
        }    	
		
        rd.close();
        
        return results;
	}
	
	
	public static String submitPost(String httpUrl, HashMap params) throws Exception
	{
		String results = "";
		
		
		HttpClient httpclient = new HttpClient();
		httpclient.setConnectionTimeout(TIMEOUT * 1000);
		PostMethod post = new PostMethod(httpUrl);
	
		
		Iterator iter = params.keySet().iterator();
		String key = "";
		while(iter.hasNext())
		{
			key = (String)iter.next();
			// Appending "" turns each value into a string, so a null value is sent as the text
			// "null"; HashMap iteration decides the parameter order.
			post.addParameter(key, params.get(key) + "");
		}
		
		httpclient.executeMethod(post);
		
        InputStream is = post.getResponseBodyAsStream();
        
        if(is == null)
        {
        	// A missing response body yields "" rather than an error.
        	return "";
        }
        
        BufferedReader rd = new BufferedReader(
        		new InputStreamReader(post.getResponseBodyAsStream()));
        
        
        String line = "";
        while ((line = rd.readLine()) != null) {
        	results += line;
        }    	
		
        rd.close();
		
		return results;
		
	}
	
	 
	public static HashMap parseHttpResponse(String input) throws Exception
	{
		HashMap results = new HashMap();
		
		StringTokenizer st = new StringTokenizer(input, "&");
		while(st.hasMoreTokens())
		{
			try{
				// Values are not URL-decoded; "a=b=c" keeps only "b" for key "a", and a later
				// duplicate key replaces an earlier one.
				String param[] = st.nextToken().split("=");
				// A token with no "=" gives a one-element array, so param[1] throws and that pair
				// is dropped.
				results.put(param[0], param[1]);
			}catch(Exception e)
			{
			  // pairs without a value are skipped
			}
		}
		
		return results;
	}
	
	
	public static void main(String[] args)
	{
		try
		{
			String url = "https://www.payments.example/gate.php";
			HashMap map = new HashMap();
			map.put("UMkey", "test1");
			map.put("UMcommand", "test2");
			// A HashMap holds one value per key, so "test3" replaces "test2" and only one
			// UMcommand is posted.
			map.put("UMcommand", "test3");
			
			System.out.println("Result:" + submitPost(url, map));
			
			HashMap result = parseHttpResponse(submitPost(url, map));
			
			System.out.println("UMversion:" + result.get("UMversion"));
		
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
