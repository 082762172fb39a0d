/*
 * Static helpers that parse numbers from strings with fallbacks, format numbers as fixed-decimal
 * text, join values and convert full-width characters.
 */
package com.syvaren.apputil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StringUtil {
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
	public static int convert(String str) {
		// Returns -1 for unparsable input, so a genuine "-1" cannot be told apart from a failure.
		int k=-1;
		try {
			k = Integer.parseInt(str);
		} 
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return k;
	}
	public static Integer convertToInt(String str,Integer defVal) {
		if (str == null
				)
			return defVal;
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return defVal;
		}
	}
	public static Integer[] convertToIntArray(String str,String split) {
		if (str == null
				)
			return null;
		try {
			// split is a regular expression; pieces that fail to parse become -1, so "1,x,3" with
			// "," gives [1, -1, 3].
			String []all=str.split(split);
			Integer[]retInt=new Integer[all.length];
			int i=0;
			for(String tmp:all){
				retInt[i++]=convertToInt(tmp, -1);
			}
			return retInt;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static double convertToDouble(String str, double defVal) {
		BigDecimal b = null;
		double d = defVal;
		if (!StringUtil.isBlank(str)
				)
			try {
				b = new BigDecimal(str);
				d = b.doubleValue();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		return d;
	}
	/**
	 * Returns null if encoding throws.
	 */
	public static String urlEncode(String s){
		String ret = null;
		try{
			ret = URLEncoder.encode(s, "utf-8");
		}catch(Exception e){}
		return ret;
	}
	/**
	 * 将一个double位的字符转化为文本
	 * @param dval
	 * @param mantissaLength
	 * @return
	 */
	public static String numberToText(double dval,int mantissaLength){
		// Formats to eleven decimals, then truncates rather than rounds: 3.14159 with
		// mantissaLength 2 gives "3.14159000000", cut to "3.14".
		DecimalFormat df = new DecimalFormat("0.00000000000", DecimalFormatSymbols.getInstance(Locale.US)); 
		String ret=df.format(dval);
		if(mantissaLength==0){
			ret=ret.substring(0,ret.indexOf('.'));
		}else{
			ret=ret.substring(0,ret.indexOf('.')+mantissaLength+1);
		}
		// Only a two-digit cut can produce this: -0.004 becomes "-0.00" and is normalised to
		// "0.00".
		if(ret.equals("-0.00")){
			ret="0.00";
		}
		return ret;
	}
	public static String numberToText(BigDecimal b,int mantissaLength){
		if(b==null)
			b=new BigDecimal(0);
		DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US)); 
		String ret=df.format(b.doubleValue());
		if(mantissaLength==0){
			ret=ret.substring(0,ret.indexOf('.'));
		}else{
			ret=ret.substring(0,ret.indexOf('.')+mantissaLength+1);
		}
		if(ret.equals("-0.00")){
			ret="0.00";
		}
		return ret;
	}
	
	public static String convertToString(Set<Integer> all,String split,boolean fornumber){
		StringBuilder buf=new StringBuilder();
		int i=0;
		for(int tmp:all){
			if(i!=0)
				buf.append(split);
			// With fornumber, single digits get a leading zero: {3, 12} joined by "," gives
			// "03,12", in the set's iteration order.
			if(fornumber&&tmp<10)
				buf.append("0").append(tmp);
			else
				buf.append(tmp);
			i++;
		}
		return buf.toString();
	}
	/**
	 * 将字符串逐字符以逗号分隔
	 */
	public static String splitChar(String s) {
		// Trims first, then "abc" becomes "a,b,c".
		s=s.trim();
		StringBuilder buf=new StringBuilder();
		for(int i=0;i<s.length();i++){
			if(i>0)
				buf.append(",");
			buf.append(s.charAt(i));
		}
		return buf.toString();
	}
	/**
	 * 集合不为空，并且有值
	 * @return true:存在数据
	 */
	public static boolean listNotNull(List dataSet) {
		return dataSet!=null&&dataSet.size()>0;
	}
	/**
	 * 字符串有值
	 * @return true:存在数据
	 */
	public static boolean stringNotNull(String s) {
		return !StringUtil.isBlank(s);
	}
	/**
	 * 将全角字符转化为半角字符
	 * @param inStr
	 * @return
	 */
	public static String toDBC(String inStr) {
		char[] c = inStr.toCharArray();
		for (int i = 0; i< c.length; i++) {
				// 12288 is the ideographic space, mapped to an ASCII space; 65281 to 65374 are the
				// full-width forms, shifted by 65248 to ASCII 33 to 126, so full-width 'Ａ' (65313)
				// becomes 'A' (65).
				if (c[i] == 12288) {
						c[i] = (char) 32;
						continue;
					}
				if (c[i] > 65280
						&& c[i] < 65375)
						c[i] = (char) (c[i] - 65248);
			}
		return new String(c);
	}
	/**
	 * 金额规格化
	 */
	public static String formalMoney(double realPrice) {
		// Rounds to at most two decimals and drops trailing zeros, using the default locale: 12.5
		// gives "12.5", 3.0 gives "3".
		DecimalFormat df = new DecimalFormat("#.##");//格式化小数  
		return df.format(realPrice);
	}
}
