package com.syteria.qrcode.common;

public class IsChineseOrNot
{
	    /**
	     * 判断字符串中是否不含 U+FFFD 与 U+FFFF 字符
	     *
	     * @param str 字符串
	     * @return 全部字符均有效时返回 true
	     */
	    public static final boolean isChineseCharacter(String str) {
	        char[] ch = str.toCharArray();
	        for (int i = 0; i < ch.length; i++) {
	            char c = ch[i];
	            // Only U+FFFD and U+FFFF fail; an empty string passes and returns true. A null
	            // string throws here.
	            if ((c >= 0 && c < 0xFFFD) || (c > 0xFFFD && c < 0xffff)) {
	                 continue;
	            }else{
	                return false;
	            }
	        }
	        return true;
	    }
	    
	    /**
	     * 判断是否含有按 ISO-8859-1 读出的 U+FFFD 的 UTF-8 字节
	     * */
	    
	    public static final boolean isSpecialCharacter(String str){
	    	 // Matches the three bytes of an encoded U+FFFD read one byte per char.
	    	 if(str.contains("ï¿½"))
	    		 return true;
	    		 
	       return false; 
	    }
	    
}
