/*
 * Turns a decoded barcode Result into display text plus a coarse category. setResult(Result)
 * repairs the raw text's character encoding, then passes the parsed form to
 * setResult(ParsedResult), which for URI results replaces the text with the cleaned link and picks
 * LOGIN, URL or OTHER. The getters only read fields, which stay null until setResult runs.
 */
package com.syteria.qrcode.common;

import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;

import java.io.UnsupportedEncodingException;

public class QRCodeResult
{
	    public enum QRType
	    {
	        LOGIN,
	        URL,
	        OTHER
	    };
	    
	    public enum InnerFuncSubType
	    {
	        SHUOSHUO,
	        BLOG,
	        CHECKIN,
	        UPLOAD_PHOTO,
	        DETAIL_PAGE, 
	    };

	    private String text;
	    private QRType qrType;
	    private InnerFuncSubType subType;

	    public void setResult(Result result)    
	    {
	    	// A null result changes nothing.
	    	if(result!=null){
	    		ParsedResult pResult = ResultParser.parseResult(result);
	    		// Text is set before the parsed overload runs, so non-URI results keep this
	    		// re-decoded text while the URI path overwrites it.
	    		this.text = checkCharacter(result.getText());
	    		setResult(pResult);
	    	}
	    }

	    // 按 ISO-8859-1 取回原始字节，再尝试以 UTF-8 或 GB2312 重新解码
	    private String checkCharacter(String str)
	    {
	    	// Null or empty input returns the empty string.
	    	String returnStr = "";
	    	if(str!=null&&!"".equals(str))
	    	{
	    		String utf8Str = "";
	    		String gb2312Str = "";
	    		boolean isUtf8 =false;
	    		try{
	    				
	    				Log.i("checkCharacter",str);
	        			// Each char up to U+00FF maps back to exactly one byte under ISO-8859-1,
	        			// so text built from raw bytes as Latin-1 recovers those bytes for a UTF-8
	        			// read.
	        			utf8Str= new String(str.getBytes("ISO-8859-1"),"UTF-8");
	        			Log.i("checkCharacter","这是转了UTF-8的"+utf8Str);
	        			// Malformed UTF-8 becomes replacement chars, which the check rejects, so
	        			// the text is judged not UTF-8.
	        			isUtf8 = IsChineseOrNot.isChineseCharacter(utf8Str);
	        			boolean isSpecial = IsChineseOrNot.isSpecialCharacter(str);
	        			// A raw string containing the marker from isSpecialCharacter keeps the
	        			// UTF-8 reading, so GB2312 is never tried.
	        			if(isSpecial){
	        				isUtf8 = true;
	        			}
	        			Log.i("checkCharacter","是为:"+isUtf8);
	        			if(!isUtf8)
	        			{
	        				gb2312Str= new String(str.getBytes("ISO-8859-1"),"GB2312");
	        				Log.i(" ","这是转了GB2312的"+gb2312Str);
	        			}
	   			}catch(UnsupportedEncodingException e)
	   			{
	   				
	   			}
	    			// If the encoding lookup throws before the flag is set, the GB2312 string is
	    			// still empty and the empty string is returned.
	    			returnStr = isUtf8?utf8Str:gb2312Str;
	    	}
	    	
	    	return returnStr;
	    }
	    
	    public void setResult(ParsedResult pResult)
	    {
	        ParsedResultType type = pResult.getType();
	        if (type == ParsedResultType.URI)
	        {
	            if (pResult instanceof URIParsedResult)
	            {
	                URIParsedResult uriResult = (URIParsedResult) pResult;
	                String url = checkCharacter(uriResult.getURI());
	                String[] semicolonParts = url.split(";");
	    		     for(int i=0;i<semicolonParts.length;i++)
	    		     {
	    		    	 if(semicolonParts[i].startsWith("URL:")||semicolonParts[i].startsWith("URI:"))
	    		    	 {
	    		    		 url = semicolonParts[i].substring(4);
	    		    		 break;
	    		    	 }
	    		     }
	                this.text = url;
	                if (url.contains("txz.qq.com"))
	                {
	                        qrType = QRType.LOGIN;
	                }
	                else if(url.contains("http://")||url.contains("https://"))
	                {
	                	qrType = QRType.URL;
	                }
	                else
	                {
	                	qrType = QRType.OTHER;
	                }
	                return;
	            }
	        }
	        else //不是一个uri，处理其它格式
	        {
	        	this.qrType = QRType.OTHER;
	        }
	        return;
	    }

	    /**
	     * @return the text
	     */
	    public String getText() {
	        return text;
	    }

	    public QRType getQrType() {
	        return qrType;
	    }

	    public InnerFuncSubType getSubType() {
	        return subType;
	    }


}
