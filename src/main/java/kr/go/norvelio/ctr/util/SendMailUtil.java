package kr.go.norvelio.ctr.util;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * E-Mail 전송 Util Class
 */
public class SendMailUtil {
	
	private static final Logger logger = Logger.getLogger(SendMailUtil.class);
	
	/**
	 * 인코딩을 변경한다.
	 * @param _strContent
	 * @param _strBeforeCharset
	 * @param _strAfterCharset
	 * @return
	 */
	public static String encode(String _strContent, String _strBeforeCharset, String _strAfterCharset) {
		// Returns null if either charset name is unsupported. A null _strContent throws
		// NullPointerException.
		String strOutput = null;
		try {
			strOutput = new String(_strContent.getBytes(_strBeforeCharset), _strAfterCharset);
		}catch(UnsupportedEncodingException e) {
			logger.error(e, e);
		}
		return strOutput;
	}
	
	/**
	 * 한글 데이터를 영문 데이터로 변경한다.
	 * @param _strContent
	 * @return
	 */
	public static String en(String _strContent) {
		String strOutput = null;
		try {
			// Each EUC-KR byte becomes one ISO-8859-1 char, e.g. a two-byte Hangul syllable
			// becomes two chars. ko reverses this.
			strOutput = new String(_strContent.getBytes("EUC-KR"), "8859_1");
		}catch(UnsupportedEncodingException e) {
			logger.error(e, e);
		}
		return strOutput;
	}
	
	/**
	 * 영문 데이터를 한글 데이터로 변경한다.
	 * @param _strContent
	 * @return
	 */
	public static String ko(String _strContent) {
		String strOutput = null;
		try {
			strOutput = new String(_strContent.getBytes("8859_1"), "EUC-KR");
		}catch(UnsupportedEncodingException e) {
			logger.error(e, e);
		}
		return strOutput;
	}
	
	/**
	 * 영문 데이터를 한글 데이터로 변경하고 다시 한글 데이터를 영문 데이터로 돌린다.
	 * @param _strContent
	 * @return
	 */
	public static String en_ko(String _strContent) {
		return en(ko(_strContent));
	}
	
	/**
	 * 한글 데이터를 영문 데이터로 변경하고 다시 영문 데이터를 한글 데이터로 변경한다.
	 * @param _strContent
	 * @return
	 */
	public static String ko_en(String _strContent) {
		// The round trip returns the same text, except that characters EUC-KR cannot encode come
		// back as '?'.
		return ko(en(_strContent));
	}
	
	/**
	 * 구분자로 분리 해 준다.
	 * @param _strContent
	 * @param _strDelimeter
	 * @return
	 */
	public static String[] getSplitedStringArr(String _strContent, String _strDelimeter) {
		String[] strArr = null;
		if(_strDelimeter == null) {
			_strDelimeter = "|";
		}
		// Every character of the delimiter separates tokens and empty tokens are dropped. For
		// example, "a;; b " with ";" gives ["a","b"] after trimming, and "" gives an empty array.
		StringTokenizer stk = new StringTokenizer(_strContent, _strDelimeter);
		Vector vStore = new Vector();
		while(stk.hasMoreTokens()) {
			String strToken = stk.nextToken();
			vStore.addElement(strToken.trim());
		}
		strArr = new String[vStore.size()];
		vStore.copyInto(strArr);
		return strArr;
	}
}
