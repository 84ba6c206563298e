package zenvetia.crypto.util;

import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.provider.ZenveTia;

/** ZenveTia 프로바이더의 SHA1 해쉬. digest 후에는 새 메시지로 시작한다. */
public class MDUtil {

	private final MessageDigest md;

	public MDUtil() throws Exception {
		ZenveTia.addProvider();
		md = MessageDigest.getInstance("SHA1", ZenveTia.NAME);
	}

	public void update(byte[] data) {
		md.update(data);
	}

	public byte[] digest(byte[] data) {
		return md.digest(data);
	}
}
