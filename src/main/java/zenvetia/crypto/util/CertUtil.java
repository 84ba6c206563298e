/*
 * Parses one X.509 certificate with the platform CertificateFactory and reports its fields and
 * whether it validates. isValid builds the issuer chain by matching issuer names against
 * certificates loaded from a CA folder and hands that chain to CertChainVerifier. It can then
 * check revocation against a CRL fetched over LDAP from the certificate's distribution point.
 * Results come back as a boolean, and the reason for the latest failure stays in errorMsg for
 * getErrorMsg.
 */
package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import zenvetia.core.crypto.util.CertChainVerifier;
import zenvetia.core.crypto.x509.X509CRLImpl;
import zenvetia.core.crypto.x509.X509CertImpl;
import zenvetia.core.crypto.x509.ext.CRLDistributionPoint;
import zenvetia.core.provider.ZenveTia;

/** 인증서(DER 또는 PEM) 정보 유틸. */
public class CertUtil {

	/** Attribute keywords as a directory writes them. */
	private static final Map<String, String> KEYWORDS = new HashMap<>();

	static {
		// Given to X500Principal.getName as its keyword map, so these attribute types print with
		// the lower-case keywords listed here instead of the upper-case RFC 2253 defaults.
		// serialNumber and the email attribute then print as name=value rather than as a dotted
		// OID with a hex value.
		String[][] k = { { "2.5.4.3", "cn" }, { "2.5.4.11", "ou" }, { "2.5.4.10", "o" }, { "2.5.4.6", "c" },
				{ "2.5.4.7", "l" }, { "2.5.4.8", "st" }, { "2.5.4.5", "serialNumber" },
				{ "1.2.840.113549.1.9.1", "e" } };
		for (String[] row : k)
			KEYWORDS.put(row[0], row[1]);
	}

	protected final X509Certificate cert;
	protected String errorMsg = "";

	/**
	 * CertificateFactory accepts DER or PEM input and throws on anything else; isValid relies on
	 * that throw to skip files in the CA folder that are not certificates.
	 */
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

	/**
	 * 인증서 유효성 검증: caFolder 의 CA 인증서로 경로를 만들어 CertChainVerifier 로 키 식별자와
	 * 이름을, 서명과 유효기간을 확인하고, checkCrl 이면 CRL 배포지점의 CRL 을 LDAP 에서 가져와 폐지 여부를
	 * 본다. 실패하면 false 이고 getErrorMsg 가 이유를 알려준다.
	 */
	public boolean isValid(boolean checkCrl, String caFolder) {
		try {
			List<X509Certificate> cas = new ArrayList<>();
			File[] files = new File(caFolder).listFiles();
			// A missing or unreadable folder makes listFiles return null, which leaves the CA list
			// empty, so any certificate whose issuer differs from its subject then fails with
			// issuer not found.
			for (int i = 0; files != null && i < files.length; i++) {
				try {
					cas.add(new CertUtil(FileUtil.readBytesFromFileName(files[i].getPath())).cert);
				} catch (Exception notACertificate) {
				}
			}
			// Holds the leaf first and the root last; the CRL step below reads index 0 as the leaf
			// and index 1 as its issuer.
			ArrayList chain = new ArrayList();
			X509Certificate current = cert;
			chain.add(new X509CertImpl(current.getEncoded()));
			while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
				X509Certificate issuer = null;
				// When several CA files share the issuer's subject name, the last one in listing
				// order wins.
				for (X509Certificate ca : cas)
					if (ca.getSubjectX500Principal().equals(current.getIssuerX500Principal()))
						issuer = ca;
				if (issuer == null) {
					errorMsg = "발급자 인증서를 찾을 수 없습니다: " + current.getIssuerX500Principal().getName();
					return false;
				}
				current.checkValidity(); // the signature: verifyChain below
				current = issuer;
				chain.add(new X509CertImpl(current.getEncoded()));
			}
			// The loop stops at a certificate whose issuer equals its subject, so that certificate
			// is checked against its own key; a bad signature throws and ends in the generic
			// catch.
			current.verify(current.getPublicKey());
			current.checkValidity();

			CertChainVerifier verifier = new CertChainVerifier();
			if (!verifier.verifyChain(chain)) {
				errorMsg = verifier.getErrorMessage();
				return false;
			}
			if (checkCrl) {
				CRLDistributionPoint dp = (CRLDistributionPoint) ((X509CertImpl) chain.get(0)).getExtension("2.5.29.31");
				if (dp == null) {
					errorMsg = "인증서에 CRL 배포지점이 없습니다.";
					return false;
				}
				// The disconnect sits in finally, so the connection is closed even when the fetch
				// fails or the CRL does not parse.
				LDAPUtil ldap = new LDAPUtil(dp.getCRLDistributionPoint());
				X509CRLImpl crl;
				try {
					crl = new X509CRLImpl(ldap.getCRLFromDS(null));
				} finally {
					ldap.disconnect();
				}
				// Both names become X500Principal values built from their encodings, so a CRL from
				// another issuer is rejected before its signature is tried.
				if (!new X500Principal(crl.getIssuerX500Name().encode()).equals(cert.getIssuerX500Principal())) {
					errorMsg = "CRL의 발급자가 인증서의 발급자가 아닙니다: " + crl.getIssuerDN();
					return false;
				}
				try {
					ZenveTia.addProvider();
					// the certificate's issuer is next in the chain; a self-signed one is its own
					crl.verify(((X509CertImpl) chain.get(Math.min(1, chain.size() - 1))).getPublicKey());
				} catch (Exception e) {
					errorMsg = "CRL의 서명이 발급자의 키로 검증되지 않습니다. " + e;
					return false;
				}
				if (crl.isRevoked(cert)) {
					errorMsg = "폐지된 인증서입니다. 폐지 사유: " + crl.getRevokedReasonCode();
					return false;
				}
			}
			return true;
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			errorMsg = "인증서 유효기간이 아닙니다. " + e.getMessage();
		} catch (Exception e) {
			errorMsg = "인증서 검증에 실패했습니다. " + e;
		}
		return false;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
