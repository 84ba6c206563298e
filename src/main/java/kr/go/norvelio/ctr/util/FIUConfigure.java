package kr.go.norvelio.ctr.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 환경설정 값을 읽는 클래스.
 * FIUConfigure.properties(클래스패스)를 읽으며, 시스템 속성 fiu.configure 에 파일 경로가 있으면 그 파일을 읽는다.
 * 값은 호출할 때마다 새로 읽는다.
 */
public class FIUConfigure {

	/** 설정 키 이름 */
	public static class CF {
		public static final String MAIL_ENABLE = "MAIL_ENABLE";
		public static final String MAIL_HOST = "MAIL_HOST";
		public static final String MAIL_ID = "MAIL_ID";
		public static final String MAIL_PASSWORD = "MAIL_PASSWORD";
		public static final String MAIL_FROM = "MAIL_FROM";
		public static final String MAIL_TO = "MAIL_TO";
		public static final String CA_CERTIFICATE_DIR = "CA_CERTIFICATE_DIR";
	}

	public static String getProperty(String key) {
		Properties prop = new Properties();
		String file = System.getProperty("fiu.configure");
		try (InputStream in = file != null ? new FileInputStream(file)
				: FIUConfigure.class.getResourceAsStream("/FIUConfigure.properties")) {
			if (in != null) prop.load(in);
		} catch (IOException e) {
			return null;
		}
		return prop.getProperty(key);
	}
}
