/*
 * Static helpers for parsing numbers from strings with fallback values, formatting numbers by
 * cutting off digits, joining and splitting strings, converting full-width characters, shortening
 * text to a pixel width, and estimating AMR audio length by walking frame headers. They keep no
 * state. convertToDouble and stringNotNull build on isBlank, and convertToIntArray builds on
 * convertToInt.
 */
package com.syvaren.utils;

import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 字符串工具类
 */

public class StringUtil {

    /**
     * 判断字符串是否为空白
     * 
     */
    public static boolean isBlank(String str) {
        // Trimming first means a string of only spaces also counts as blank.
        if (str == null || "".equals(str.trim())) {
            return true;
        }
        return false;
    }



    /**
     * 解析字符串为整型数值
     * 
     */
    public static int convert(String str) {
        // Failure returns -1, so a bad string and the input "-1" give the same result.
        // Integer.parseInt also throws NumberFormatException for null, so null gives -1 too.
        int val = -1;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * 解析字符串为整型数值
     * 
     */
    public static Integer convertToInt(String str, Integer defVal) {
        Integer val = defVal;
        try {
            if (str != null) {
                val = Integer.parseInt(str);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return val;
    }
    /**
     *
     * @description 将字符串按分隔符解析成整型数组，出错时返回null
     */
    public static Integer[] convertToIntArray(String str,String split){
        Integer[] vals=null;
        if (str==null) {
        	return vals;
		}
        try{	
	        // split takes a regular expression, so "." or "|" must be escaped. For example,
	        // "1,x,3" split on "," becomes [1, -1, 3].
	        String[] strs=str.split(split);
	        vals=new Integer[strs.length];
	        int index=0;
	        for (String tem : strs) {
	        	vals[index]=convertToInt(tem, -1);
	        	index++;
			}
        }catch (Exception e) {
        	 e.printStackTrace();
        	 // Any exception, such as from an invalid regular expression, yields null rather than
        	 // a partly filled array.
        	 vals=null;
		}
        return vals;
    }

    /**
     * 解析字符串为双精度浮点数值
     * 
     */
    public static double convertToDouble(String str, double defVal) {
        double val = defVal;
        if (!isBlank(str)) {
            try {
                // BigDecimal does not trim, so " 1.5" throws and returns defVal. Exponent forms
                // such as "1e3" parse to 1000.0.
                val = new BigDecimal(str).doubleValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * URL编码
     * 
     * @param str
     * @return 编码后字符串，如果编码出错，返回null
     */
    public static String urlEncode(String str) {
        try {
            // Encodes as form data, so spaces become "+". Any exception yields null.
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }


    // 尾数截取保留maxDigit位
    public static String numberToText(double number, int maxDigit) {
        // Rounds to 11 decimals, then cuts the string, so the kept digits are truncated. For
        // example, 3.14159 with maxDigit 2 becomes "3.14000000000" and then "3.14". maxDigit above
        // 11 runs past the end of the string and throws.
        DecimalFormat decimalFormat = new DecimalFormat("0.00000000000");
        String newNumber = decimalFormat.format(number);
        if (0 == maxDigit) {
            // 获取到整数部分
            newNumber = newNumber.substring(0, newNumber.indexOf('.'));
        } else
            newNumber = newNumber.substring(0, newNumber.indexOf('.') + maxDigit + 1);
        // Only the two-decimal negative zero is normalized. For example, -0.001 with maxDigit 2
        // gives "-0.00" and then "0.00".
        if (newNumber.equals("-0.00")) {
            newNumber = "0.00";
        }
        return newNumber;
    }

    /**
     * A null number counts as zero. The value goes through double with 6 decimals, so maxDigit can
     * be at most 6.
     */
    public static String numberToText(BigDecimal number, int maxDigit) {
        if (number == null) {
            number = new BigDecimal(0);
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        String newNumber = decimalFormat.format(number.doubleValue());
        if (0 == maxDigit) {
            newNumber = newNumber.substring(0, newNumber.indexOf('.'));
        } else
            newNumber = newNumber.substring(0, newNumber.indexOf('.') + maxDigit + 1);
        if (newNumber.equals("-0.00")) {
            newNumber = "0.00";
        }
        return newNumber;
    }

    
    /**
     * 集合元素（int或Integer）通过指定分隔符分隔成字符串
     * 
     * @param listone 集合
     * @param delimiter 分隔符
     * @param isDouble 小于10的值是否补“0”成两位
     */
	public static String convertToString(Set<Integer> listone, String delimiter,boolean isDouble) {
        StringBuilder buf = new StringBuilder();
        int index = 0;
        // Output follows the set's iteration order. For example, {3, 12} with "," and isDouble
        // true gives "03,12".
        for (int i : listone) {
            if (index > 0) {
                buf.append(delimiter);
            }
            if (isDouble&&i<10) {//该值小于10时，前面补“0”
                buf.append("0").append(i);
			}else{
                buf.append(i);
            }
            index++;
        }
        return buf.toString();
    }
	
	
	/**
	 * 每个字符通过，分割
	 */
	public static String splitChar(String sp){
		// Only the ends are trimmed, so inner spaces stay as items. For example, "ab c" becomes
		// "a,b, ,c".
		String trimmed=sp.trim();
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < trimmed.length(); i++) {
			if (i>0) {
				buf.append(",");
			}
			buf.append(trimmed.charAt(i));
		}
		return buf.toString();
	}
	
    public static boolean listNotNull(List list){
    	return list != null && list.size() > 0;
    }
    
    public static boolean stringNotNull(String str){
    	return !StringUtil.isBlank(str) ? true : false;
    }

	/**
	 * 全角转半角
	 *
	 * @param input String.
	 * @return 半角字符串.
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Code 12288 becomes 32, a plain space. Codes strictly between 65280 and 65375 shift
			// down by 65248, so 65281 becomes 33.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static String formalMoney(double money) {
		// Trailing zeros are dropped and values are rounded to two places. For example, 2.0 gives
		// "2", 12.5 gives "12.5" and 3.456 gives "3.46".
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(money);
	}

	public static String handleStartListTextView(String str, int contactNameTextsize, int mLimitContactsLength) {
		// The text size is used as given. Each character must fit in the limit minus the width of
		// "..". For example, with a limit of 100, ".." 10 wide and characters 20 wide, the fifth
		// character fails (100-80-10 < 20), so four characters plus ".." are returned. Text that
		// fits is returned unchanged.
		Paint paint = new Paint();
		paint.setTextSize(contactNameTextsize);
		float pointWidth = paint.measureText("..");
		if (str != null) {
			char[] textCharArray = str.toCharArray();
			//已经获得的宽度
			float drawedWidth = 0;
			float charWidth;
			for (int i = 0; i < textCharArray.length; i++) {
				charWidth = paint.measureText(textCharArray, i, 1);
				if (mLimitContactsLength - drawedWidth - pointWidth < charWidth) {
					str = str.subSequence(0, i) + "..";
					break;
				}
				drawedWidth += charWidth;
			}
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * String转List，切记传递的参数必须是“,”相对分隔
	 * @param str
	 * @return
	 */
	public static List<String> stringToList(String str) {
		// split drops trailing empty pieces and the loop skips inner ones. For example, ",a,,b,"
		// gives [a, b].
		String[] strs = str.split(",");
		List<String> list = new ArrayList<>();
		for (int i = 0; i < strs.length; i++) {
			if (!strs[i].equals("")) {
				list.add(strs[i]);
			}
		}
		return list;
	}

	/**
	 * 计算amr音频文件的时长（秒）
	 * @param file amr文件
	 * @return 时长，单位秒
	 */
	public static int getAmrDuration(File file) throws IOException {

		long duration = -1;
		// Indexed by a 4-bit value taken from each frame's first byte. The result is the number of
		// bytes that follow that byte.
		int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
		RandomAccessFile randomAccessFile = null;
		int frameCount = 0;//初始帧数
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();//文件的长度
			int pos = 6;//设置初始位置
			int packedPos;

			byte[] datas = new byte[1];//初始数据
			// Reads one header byte per frame and jumps to the next header. If pos jumps past
			// length, the loop ends without entering the read-failure branch and duration stays
			// -1.
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// When no byte can be read at pos, which happens when pos equals length, this
					// size-based value replaces the starting -1.
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// Takes bits 3 to 6 of the byte. For example, byte 0x3C gives (60 >> 3) & 15 = 7,
				// which advances 31 + 1 bytes.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}

		} catch (Throwable e) {
			// Closes the file on any failure before rethrowing, so the caller sees the original
			// exception.
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
			throw e;
		}

		// Each frame counted adds 20. For example, 100 frames add 2000.
		duration += frameCount * 20;//帧数*20

		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
		// Integer division plus one. For example, 2999 gives 3, and exactly 2000 also gives 3.
		return (int) (duration / 1000 + 1);
	}
}
