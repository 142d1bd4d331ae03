/*
 * Phone-number check plus query-string parsers that split key=value pairs on '&' into a HashMap,
 * where a later duplicate key overwrites an earlier one.
 */
package com.garviria.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {

	//验证电话号码
	public static boolean isPhoneNumber(String value){
		// Accepts an optional 0, then 1, one of the listed second digits, then nine more digits;
		// for example, "13812345678" matches.
		Pattern handPhone = Pattern.compile("^0?1[3|4|5|7|8][0-9]\\d{8}$");  
		Matcher hp=handPhone.matcher(value);
		if(hp.matches()){
			return true;
		}else{
			return false;
		} 
	}
	
	//解析当前的广告页面地址为map
	public static HashMap<String,String> parseAdsParams(String query){
		// Only the text after "act=ads&" is parsed. Without that marker, or with a pair that lacks
		// a value, this throws.
		String[] request = query.split("act=ads&");
		String[] args = request[1].split("&");
		HashMap<String,String> params = new HashMap<String,String>();
		for(int i=0;i<args.length;i++){
			String[] temp = args[i].split("=");
			params.put(temp[0], temp[1]);
		}
		return params;
	}
	
	public static HashMap<String,String> parseQuery(String query){
		HashMap<String,String> params = new HashMap<String,String>();
		try{
			if(query!=null&&!"".equals(query)){
				// A query with no '&' returns an empty map, so "a=1" yields {} while "a=1&b=2"
				// yields {a=1, b=2}. A failure stops parsing but keeps the pairs already stored.
				if(query.contains("&")){
					String[] args = query.split("&");
					for(int i=0;i<args.length;i++){
						if(args[i].contains("=")){
							String[] temp = args[i].split("=");
							params.put(temp[0], temp[1]);
						}
					}
				}
			}
		}catch(Exception e){
			
		}
		return params;
	}

}
