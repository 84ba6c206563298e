package zenvetia.crypto.util;

import java.util.Arrays;
import java.util.HexFormat;

/**
 * 바이트 배열 비교와 16진 문자열 변환 유틸.
 */
public class KicaUtil {

	/** 두 배열의 길이와 내용이 같으면 true. 둘 다 null 이면 true. */
	public static boolean equalsBinData(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** 소문자 16진 문자열, 바이트 사이 구분자 없음. */
	public static String toHexString(byte[] data) {
		return HexFormat.of().formatHex(data);
	}

	/** 16진 문자열(대소문자 무관)을 바이트 배열로. */
	public static byte[] fromHexString(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
