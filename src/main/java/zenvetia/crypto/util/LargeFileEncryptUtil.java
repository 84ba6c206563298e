/*
 * Encrypts and decrypts a file in fixed-size chunks through one CipherUtil instance, writing each
 * chunk's output to the target file as it goes, and can compare two files by digest to check a
 * round trip. encryptFile and decryptFile report failure by returning false, leaving a message in
 * errorMsg and a code in errorCode. getErrorMsg returns that message directly or converts the code
 * through CommonLog. Decryption needs the key used for encryption and assumes the chunk layout
 * that encryptFile produced.
 */
package zenvetia.crypto.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Encrypts and decrypts large files chunk by chunk with CipherUtil.
 */
 
public class LargeFileEncryptUtil
{
	// chunk sizes used when reading plain and encrypted files
	private final int ENC_READ_LENGTH = 3072;
	/**
	 * 3088 is 3072 + 16: decryptFile hands each 3088-byte read to decryptUpdate as one unit, so it
	 * expects every full 3072-byte plaintext chunk to have come out of encryptUpdate 16 bytes
	 * longer.
	 */
	private final int DEC_READ_LENGTH = 3088;
	/**
	 * Public, and on decryption failures filled from CipherUtil's message; it keeps the last
	 * failure's text even after a later success.
	 */
	public String errorMsg = "";
	/**
	 * Code looked up by getErrorMsg("2"); it holds 'Error' until a failure sets a code such as
	 * Error_00121.
	 */
	private String errorCode = "Error";

	public static void main(String[] args) throws Exception
	{
		LargeFileEncryptUtil lfe = new LargeFileEncryptUtil();
		lfe.doJob(lfe);
	}

	/**
	 * Runs decryptFile on fixed sample paths with a key taken from a 16-character string via
	 * getBytes(). The lef argument, not this, does the work, and exceptions are only printed.
	 */
	public void doJob(LargeFileEncryptUtil lef) throws Exception
	{
		String orgFilePath = "d:/test/encTest/test.dat";
		String encFilePath = "d:/test/encTest/test_enc.dat";
		String decFilePath = "d:/test/encTest/test_dec.dat";

		String seedKey = "0123456789012345";
		byte[] keyBytes = seedKey.getBytes();

		try
		{
			lef.decryptFile(encFilePath, decFilePath, keyBytes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/********************************************************************
	Encrypts a file.
		param : 
			1. path of the original file
			2. path of the encrypted output file
			3. key
		return :
			True | False
	*********************************************************************/
	public boolean encryptFile(String orgFile, String encFile, byte[] encKey)
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(orgFile);
		}
		catch(FileNotFoundException fnfe)
		{
			errorMsg = "\uc6d0\ubb38 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00120";
			return false;
		}

		// Key set-up happens after the input file is opened; if it fails, false is returned with
		// Error_00121.
		byte[] readBuffer = new byte[ENC_READ_LENGTH];
		CipherUtil cu = new CipherUtil();
		boolean bInit = cu.encryptInitBySeed(encKey);
		if(bInit == false)
		{
			errorMsg = "\uc554\ud638\ud654\ub97c \uc704\ud55c \ucd08\uae30\ud654 \uc791\uc5c5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00121";
			return false;
		}

		int readLength = 0;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(encFile);
		}
		catch(FileNotFoundException fnfe)
		{
			errorMsg = "\uc554\ud638\ud654\ub41c \ub370\uc774\ud130\ub97c \uc800\uc7a5\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00122";
			return false;
		}


		try
		{
			// Each read is encrypted on its own with encryptUpdate and written at once; no final
			// cipher call follows the last chunk.
			while((readLength = fis.read(readBuffer)) > 0)
			{
				if(readLength == ENC_READ_LENGTH)
				{
					byte[] encBytes = cu.encryptUpdate(readBuffer);
					fos.write(encBytes);
				}
				else
				{
					// A short read, normally the last one, is copied into an exact-size array so
					// encryptUpdate never sees stale bytes left from the previous chunk. Example:
					// a 7000-byte file is read as 3072, 3072 and 856 bytes.
					byte[] temp = new byte[readLength];
					System.arraycopy(readBuffer, 0, temp, 0, readLength);
					byte[] encBytes = cu.encryptUpdate(temp);
					fos.write(encBytes);
				}
			}
		}
		catch(IOException ioe)
		{
			errorMsg = "\ud30c\uc77d\uc5d0 \uc77d\uac70\ub098 \uc4f0\ub358\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00123";
			return false;
		}
        try
        {
            // Returns true only when both streams close without error.
            fis.close(); fos.close(); cu = null;
            return true;
        }
        catch (Exception e)
        {
			errorMsg = "\ud30c\uc77c\uc2a4\ud2b8\ub9bc\uc744 \ub2eb\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00124";
            return false;
        }
	}

	/********************************************************************
	Decrypts a file produced by encryptFile.
		param : 
			1. path of the encrypted file
			2. path of the decrypted output file
			3. key
		return :
			True | False
	*********************************************************************/
	public boolean decryptFile(String encFile, String decFile, byte[] encKey)
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(encFile);
		}
		catch(FileNotFoundException  fnfe)
		{
			errorMsg = "\uc554\ud638\ud654\ub41c \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00125";
			return false;
		}

		byte[] readBuffer = new byte[DEC_READ_LENGTH];
		CipherUtil cu = new CipherUtil();
		cu.decryptInit(encKey);

		int readLength = 0;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(decFile);
		}
		catch(FileNotFoundException fnfe)
		{
			errorMsg = "\ubcf5\ud638\ud654\ub41c \ub370\uc774\ud130\ub97c \uc800\uc7a5\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00126";
			return false;
		}

		try
		{
			while((readLength = fis.read(readBuffer)) > 0)
			{
				if(readLength == DEC_READ_LENGTH)
				{
					byte[] decBytes = cu.decryptUpdate(readBuffer);
					// decryptUpdate signals failure with null; its message is copied and false is
					// returned with Error_00128, leaving a partly written output file.
					if(decBytes == null)
					{
						errorMsg = cu.getErrorMsg();
						errorCode = "Error_00128";
						return false;
					}
					fos.write(decBytes);
				}
				else
				{
					// Example: a ciphertext of 3088 + 3088 + 912 bytes is fed to decryptUpdate as
					// two full chunks and a 912-byte tail.
					byte[] temp = new byte[readLength];
					System.arraycopy(readBuffer, 0, temp, 0, readLength);
					byte[] decBytes = cu.decryptUpdate(temp);
					if(decBytes == null)
					{
						errorMsg = cu.getErrorMsg();
						errorCode = "Error_00128";
						return false;
					}
					fos.write(decBytes);
				}
			}
		}
		catch(IOException ioe)
		{
			errorMsg = "\ud30c\uc77d\uc5d0 \uc77c\uac70\ub098 \uc4f0\ub358\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00127";
			return false;
		}
        try
        {
            fis.close(); fos.close(); cu = null;
            return true;
        }
        catch (Exception e)
        {
			errorMsg = "\ud30c\uc77c\uc2a4\ud2b8\ub9bc\uc744 \ub2eb\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00124";
            return false;
        }
	}


	/********************************************************************
	Compares the digest of the original file with the digest of the
	decrypted file to check the result of encryption / decryption.
	*********************************************************************/
	public static boolean checkOrgFileAndDecFile(String orgFilePath, String decFilePath) throws Exception
{
		// Reads each file in 1024-byte pieces, each with its own MDUtil, and compares the two
		// digests byte for byte with Arrays.equals.
		int bufferLength = 1024;
		
		// 1. digest of the original file
		FileInputStream fis = new FileInputStream(orgFilePath);
		byte[] buffer = new byte[bufferLength];
		int readLength = 0;
		MDUtil mu = new MDUtil();
		byte[] sha1OrgFileHash = null;

		while ((readLength = fis.read(buffer)) > 0) {
			if (readLength == bufferLength)
			{
				// Full 1024-byte chunks are fed with update. The digest is taken with the short
				// final chunk, or after the loop when there is none.
				mu.update(buffer);
			}
			else
			{
				byte[] temp = new byte[readLength];
				System.arraycopy(buffer, 0, temp, 0, readLength);
				// digest(temp) adds the tail and finishes the digest. Example: a 2500-byte file
				// gives two updates of 1024 bytes, then a digest over the last 452.
				sha1OrgFileHash = mu.digest(temp);
			}
		}
		fis.close();
		// Reached with null when the file is empty or a multiple of 1024 bytes long, e.g. 2048
		// bytes: both pieces went to update, so the digest is finished over no further bytes.
		if (sha1OrgFileHash == null) sha1OrgFileHash = mu.digest(new byte[0]);

		// 2. digest of the decrypted file
		bufferLength = 1024;
		readLength = 0;
		FileInputStream fis2 = new FileInputStream(decFilePath);
		buffer = new byte[bufferLength];
		readLength = 0;
		// A new instance gives the second file its own digest state.
		mu = new MDUtil();
		byte[] sha1DecFileHash = null;

		while ((readLength = fis2.read(buffer)) > 0) {
			if (readLength == bufferLength)
			{
				mu.update(buffer);
			}
			else
			{
				byte[] temp = new byte[readLength];
				System.arraycopy(buffer, 0, temp, 0, readLength);
				sha1DecFileHash = mu.digest(temp);
			}
		}
		fis2.close();
		if (sha1DecFileHash == null) sha1DecFileHash = mu.digest(new byte[0]);

		// Equal digests are taken to mean equal contents; a missing file throws
		// FileNotFoundException out of the method instead of returning false.
		if(Arrays.equals(sha1OrgFileHash, sha1DecFileHash) == true)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/********************************************************************
	Returns the error message in the requested language.
	*********************************************************************/
	public String getErrorMsg(String langMode)
	{
		// langMode must not be null: '1' returns errorMsg as stored, '2' passes errorCode to
		// CommonLog.convertLogLang, and any other value returns a usage hint.
		CommonLog commonLog = new CommonLog();
		if(langMode.equals("1")){	// Korean
			return errorMsg;
		}else if(langMode.equals("2")){	// English
					
			return commonLog.convertLogLang(errorCode, langMode);
		}else{
			return "1: Korean, 2: English Error Message return. language mode check.";
		}	
	}
	
	/********************************************************************
	Returns the error message.
	*********************************************************************/
	public String getErrorMsg(){return errorMsg;}
}
