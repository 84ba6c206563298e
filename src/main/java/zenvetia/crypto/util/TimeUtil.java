package zenvetia.crypto.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 시간 문자열 유틸. */
public class TimeUtil {

	/** yyyyMMddHHmmss 형식. */
	public static String getTime(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}
}
