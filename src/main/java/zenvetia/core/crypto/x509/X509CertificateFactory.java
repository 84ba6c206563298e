package zenvetia.core.crypto.x509;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;

/** Reads an X509CertImpl from a stream holding one certificate, DER or PEM. */
public class X509CertificateFactory {

	public java.security.cert.Certificate engineGenerateCertificate(InputStream in)
			throws CertificateException {
		try {
			return new X509CertImpl(in.readAllBytes());
		} catch (IOException e) {
			throw new CertificateException(e.getMessage());
		}
	}
}
