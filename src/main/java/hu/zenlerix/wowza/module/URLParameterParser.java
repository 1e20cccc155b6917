/*
 * Reads values from a query string and splits stream names: the public parsers look up the
 * sessionid or uid parameter through getUrlParameters, and the sessionid parsers pick one
 * underscore-separated part, turning a missing part into null.
 */
package hu.zenlerix.wowza.module;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class URLParameterParser {
	private URLParameterParser(){};
	
	/**
	 * Splits on & and then =, URL-decodes as UTF-8 and returns the value of the first matching
	 * key, an empty string when that key has no =, or null when absent or uri is null; e.g.
	 * "sessionid=dom_12_7&uid=5" with "uid" gives "5".
	 */
	private static String getUrlParameters(String uri, String paramName) throws UnsupportedEncodingException{
		if (uri != null) {
			for (String param : uri.split("&")) {
				String[] pair = param.split("=");
				String key = URLDecoder.decode(pair[0], "UTF-8");
				if (key.equals(paramName)) {
				    String value = "";
				    if (pair.length > 1) {
				        value = URLDecoder.decode(pair[1], "UTF-8");
				    }
				    return value;
				}
			}
			return null;
		}
		return null;
	}
	
	private static String sessionIDParser(String url){
		try{
			return getUrlParameters(url,"sessionid");
		}catch(UnsupportedEncodingException e){
			return null;
		}
	}
	/**
	 * Second part of sessionid: "dom_12_7" gives "12"; a value without an underscore makes index 1
	 * throw, caught here as null.
	 */
	public static String vsqsessionIDParser(String url){
		if (url != null){
			try{
				String sessionid = sessionIDParser(url);
				return sessionid == null? null:sessionid.split("_")[1];
			}catch(ArrayIndexOutOfBoundsException aioobe){
				return null;
			}
		}
		return null;
	}
	/**
	 * First part, "dom" for "dom_12_7"; split always yields at least one element, so a value with
	 * no underscore comes back whole.
	 */
	public static String vsqdomainParser(String url){
		if (url != null){
			try{
				String sessionid = sessionIDParser(url);
				return sessionid == null? null:sessionid.split("_")[0];
			}catch(ArrayIndexOutOfBoundsException aioobe){
				return null;
			}
		}
		return null;
	}
	/**
	 * Third part, "7" for "dom_12_7"; fewer than three parts give null.
	 */
	public static String vsqrecordingfeedIDParser(String url){
		if (url != null){
			try{
				String sessionid = sessionIDParser(url);
				return sessionid == null? null:sessionid.split("_")[2];
			}catch(ArrayIndexOutOfBoundsException aioobe){
				return null;
			}
		}
		return null;
	}
	
	public static String userIDParser(String url){
		try{
			return getUrlParameters(url,"uid");
		}catch(UnsupportedEncodingException e){
			return null;
		}
	}
	
	
	public static String getLocalStreamName(String pStreamName) {
		if (pStreamName != null) {
			if (pStreamName.startsWith("wowz://") && pStreamName.lastIndexOf('/') >= 0) return pStreamName.substring(pStreamName.lastIndexOf('/') + 1); 
			else return pStreamName;
		} else return null;
	}
	
	public static String getRemoteStreamName(String pStreamName) {
		if (pStreamName != null && pStreamName.startsWith("wowz://") && pStreamName.lastIndexOf('/') >= 0) {
			return pStreamName.substring(0,pStreamName.lastIndexOf('/'));
			
		} else { 
			return null;
		}
	}
}
