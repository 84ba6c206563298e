/*
 * Translates error codes by a linear scan over a fixed table whose first column is the code and
 * whose second is the English text.
 */
package zenvetia.crypto.util;

/** 에러 코드를 영어 메시지로 바꾼다. 표에 없는 입력은 그대로 돌려준다. */
public class CommonLog {

	/**
	 * Each code appears once, so the first match is the only one; several codes share the same
	 * text, such as the two read-or-write errors.
	 */
	private static final String[][] MESSAGES = {
		{ "Error_00106", "The PKCS#7 file to verify cannot be found." },
		{ "Error_00107", "An error occurred while reading the PKCS#7 file." },
		{ "Error_00108", "The path of the file to save the original data is wrong." },
		{ "Error_00109", "The original file cannot be found." },
		{ "Error_00110", "An error occurred while reading the original file." },
		{ "Error_00111", "Not a valid PKCS#7 message." },
		{ "Error_00112", "Failed to decrypt the symmetric key. Check that the key pair matches." },
		{ "Error_00113", "The message has no signer." },
		{ "Error_00120", "The original file cannot be found." },
		{ "Error_00121", "Failed to initialize the encryption." },
		{ "Error_00122", "The file to save the encrypted data cannot be found." },
		{ "Error_00123", "An error occurred while reading or writing the file." },
		{ "Error_00124", "Failed to close the file streams." },
		{ "Error_00125", "The encrypted file cannot be found." },
		{ "Error_00126", "The file to save the decrypted data cannot be found." },
		{ "Error_00127", "An error occurred while reading or writing the file." },
		{ "Error_00128", "Failed to decrypt the file." },
	};

	/** langMode "2" gives the English text of a known code; anything else comes back unchanged. */
	public String convertLogLang(String codeOrMessage, String langMode) {
		// Example: ("Error_00111", "2") returns "Not a valid PKCS#7 message.", and ("Error_00111",
		// "1") returns the code itself. A null code never matches, so it comes back as null.
		if ("2".equals(langMode))
			for (String[] row : MESSAGES)
				if (row[0].equals(codeOrMessage))
					return row[1];
		return codeOrMessage;
	}
}
