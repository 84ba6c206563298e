package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/** 인증서(DER 또는 PEM) 정보 유틸. */
public class CertUtil {

	/** Attribute keywords as a directory writes them. */
	private static final Map<String, String> KEYWORDS = new HashMap<>();

	static {
		String[][] k = { { "2.5.4.3", "cn" }, { "2.5.4.11", "ou" }, { "2.5.4.10", "o" }, { "2.5.4.6", "c" },
				{ "2.5.4.7", "l" }, { "2.5.4.8", "st" }, { "2.5.4.5", "serialNumber" },
				{ "1.2.840.113549.1.9.1", "e" } };
		for (String[] row : k)
			KEYWORDS.put(row[0], row[1]);
	}

	protected final X509Certificate cert;
	protected String errorMsg = "";

	public CertUtil(byte[] certBytes) throws CertificateException {
		cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certBytes));
	}

	/** Most specific first, lower-case keywords, no spaces: "cn=User,o=Test,c=KR". */
	public String getSubjectDN() {
		return cert.getSubjectX500Principal().getName(X500Principal.RFC2253, KEYWORDS);
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	/** digitalSignature is bit 0, keyEncipherment bit 2. */
	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
