/*
 * Turns a Date into UTCTime octets with seconds and parses octets back into a Date, giving null
 * when the text does not parse.
 */
package zenvetia.core.crypto.asn1;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** UTCTime, written as yyMMddHHmmssZ; years 50-99 are 19xx. */
public class UTCTime extends Primitive {

	public UTCTime(Date date) {
		// A new formatter is built on each call, so no SimpleDateFormat is shared between threads.
		super(UNIVERSAL, 23, format().format(date).getBytes(StandardCharsets.US_ASCII));
	}

	UTCTime(byte[] value) {
		super(UNIVERSAL, 23, value);
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	public Date toDate() {
		String s = new String(value, StandardCharsets.US_ASCII);
		// An 11-character value has no seconds, so "0001011200Z" becomes "000101120000Z".
		if (s.length() == 11)
			s = s.substring(0, 10) + "00Z";
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Two-digit years below 50 get "20" and the rest get "19", so "49..." is 2049 and
			// "99..." is 1999.
			return f.parse((s.compareTo("50") >= 0 ? "19" : "20") + s);
		} catch (ParseException e) {
			return null;
		}
	}
}
