package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.io.Base64InputStream;

/**
 * <p>
 * 이 클래스는 PKCS#7 검증 관련 기능들을 제공한다.
 * <p>
 * SignedData 는 서명을 검증하고, EnvelopedData 는 암호화된 메시지를 복호화하며,
 * SignedAndEnvelopedData 는 복호화한 후 서명을 검증한다.
 * </p>
 */
public class DWPKCS7Util
{
	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";					//PKCS#7헤더
	protected static final String P7_FOOTER = "-----END PKCS7-----";					//PKCS#7 Footer
	protected byte[] recvData;								//원문
	protected Set certSet;									//서명된 PKCS#7에서 추출된 인증서 정보 리스트
	
	/** PKCS#7 인코딩 타입 PEM */
	public static final int PEM = 0;
	/** PKCS#7 인코딩 타입 DER */
	public static final int DER = 1;
	public static final int DOCSIS_TYPE = 3;
	public static final int NORMAL_TYPE = 4;

	protected String errorMsg = "";													//에러정보
	protected String errorCode = "Error";												//에러코드
	protected String stackTraceMsg;
	
	/**
	 * 에러 메시지를 출력한다.
	 * @param langMode 메시지 표시 언어 (1: 한국어, 2: 영어)
	 * @return 언어 설정에 따라 한국어/영어 메시지 반환
	 */
	public String getErrorMsg( String langMode ) {
		CommonLog commonLog = new CommonLog();
		if ( langMode.equals( "1" ) ) {
			return errorMsg;
		}
		else if ( langMode.equals( "2" ) ) {
			return commonLog.convertLogLang( errorCode, langMode );
		}
		else {
			return "1: Korean, 2: English Error Message return. language mode check.";
		}

	}

	/**
	 * 에러 메시지 리턴
	 * @return 에러 메시지
	 */
	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * 스택 트레이스 메시지 반환
	 * @return 스택 트레이스 메시지
	 */
	public String getStackTraceMsg() {
		return stackTraceMsg;
	}

	/**
	 * 인증서 집합 반환
	 * @return Certificate Set
	 */
	public Set getCertificateSet()
	{
		return certSet;
	}
	
	/**
	 * 원문 반환
	 * @return 원문
	 */
	public byte[] getRecvData()
	{
		return recvData;
	}
	
	protected Debug debug = new Debug(); 		

	/**
	 * ZenveTia 프로바이더 등록
	 */
	static{
		ZenveTia.addProvider();
	}
	
	//-----------------------------------------------------
	//-------------------Verify Procedure------------------
	//-----------------------------------------------------
	/**
	 * 파일로부터 PKCS#7 메시지를 읽어서 검증한다.
	 * PKCS#7 SignedData는 서명 검증 후 원문을 출력하며, SignedAndEnvelopedData는 복호화한 후 검증을 한다.
	 * @param fileName 서명을 검증할 파일 이름
	 * @param outFileName 검증된 원문이 저장될 파일 이름 
	 * @param orgBytes 원문 데이터
	 * @param encPrivKey 암호화된 개인키
	 * @param passwd 개인키 암호화에 사용된 패스워드
	 * @param type PKCS#7 파일의 인코딩 타입 (PEM, DER)
	 * @return 검증 성공 여부
	 * @throws FileNotFoundException 파일을 찾을수 없다.
	 * @throws IOException 파일을 읽거나 쓰는 도중 오류가 발생하였다.
	 */	
	public boolean verifyFromFile( String fileName, String outFileName, byte[] orgBytes, byte[] encPrivKey, String  passwd, int type ) throws FileNotFoundException, IOException{
		byte[] fileBytes;
		try{
			fileBytes = FileUtil.readBytesFromFileName( fileName );	
		} catch( FileNotFoundException fnfe ) {
			errorMsg = "PKCS#7 \uc11c\uba85\uc744 \uac80\uc99d\ud560 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00106";
			stackTraceMsg = Debug.logException( fnfe );
			throw new FileNotFoundException();
		} catch( IOException ioe ) {
			errorMsg = "PKCS#7 \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException( ioe );
			throw new IOException();
		} 		
		boolean result;
		try{
			byte[] encoded = null;		
			if( type == PEM ){
				InputStream inStream = new ByteArrayInputStream( fileBytes );
				Base64InputStream bis = new Base64InputStream( inStream, P7_HEADER, P7_FOOTER );
				encoded = new byte[ bis.available() ];
				bis.read( encoded );
			} else if( type == DER ) {										
				encoded = fileBytes;
			}
			
			result = verifyPKCS7( orgBytes, encoded, encPrivKey, passwd );
		} catch( Exception e ) {
			stackTraceMsg = Debug.logException( e );
			return false;
		}
		if( result ){
			byte[] recv = getRecvData();
			try{
				FileUtil.writeBytesToFile(recv, outFileName);
			} catch( IOException ioe ) {
				errorMsg = "\uc6d0\ubb38\uc744 \uc800\uc7a5\ud560 \ud30c\uc77c \uacbd\ub85c\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
				errorCode = "Error_00108";
				stackTraceMsg = Debug.logException( ioe );
				throw new IOException();
			} 			
		}
		return result;
	}
	
	/**
	 * 파일로부터 PKCS#7 메시지를 읽어서 검증한다.
	 * PKCS#7 SignedData는 서명 검증 후 원문을 출력하며, SignedAndEnvelopedData는 복호화한 후 검증을 한다.
	 * @param fileName PKCS#7 파일 이름
	 * @param outFileName 검증된 원문을 저장할 파일 이름
	 * @param orgdata 원문 문자열
	 * @param encPrivKey 암호화한 개인키
	 * @param passwd 개인키 암호화 패스워드
	 * @param type PKCS#7 파일의 인코딩 타입 (PEM, DER)
	 * @return 결과값 true 이면 성공 false 이면 실패
	 * @throws java.io.FileNotFoundException PKCS#7 파일을 찾을 수 없음
	 * @throws java.io.IOException 파일 입력 및 파일 쓰기 실패
	 */
	public boolean verifyFromFileData( String fileName, String outFileName, String orgdata, byte[] encPrivKey, String  passwd, int type ) throws FileNotFoundException, IOException{
		
		byte[] orgBytes = null;
			orgBytes = orgdata.getBytes();
		return verifyFromFile( fileName, outFileName, orgBytes, encPrivKey, passwd, type );
	}
	
	/**
	 * 파일로부터 PKCS#7 메시지와 원문을 읽어서 검증한다.
	 * PKCS#7 SignedData는 서명 검증 후 원문을 출력하며, SignedAndEnvelopedData는 복호화한 후 검증을 한다.
	 * @param fileName 서명을 검증할 파일 경로
	 * @param outFileName 검증된 원문이 저장될 파일 경로
	 * @param orgFile 원문이 있는 파일 경로
	 * @param encPrivKey 암호화된 개인키
	 * @param passwd 개인키 암호화 시 사용된 패스워드
	 * @param type PKCS#7 파일의 인코딩 타입 (PEM, DER)
	 * @return 검증 성공 여부
	 * @throws java.io.FileNotFoundException 파일을 찾을수 없다.
	 * @throws java.io.IOException 파일을 읽거나 쓰는 도중 오류가 발생하였다.
	 */
	public boolean verifyFromFile( String fileName, String outFileName, String orgFile, byte[] encPrivKey, String  passwd, int type ) throws FileNotFoundException, IOException{	
		byte[] orgBytes = null;		
		try{
			orgBytes = FileUtil.readBytesFromFileName( orgFile );
		} catch( FileNotFoundException fnfe ) {
			errorMsg = "\uc6d0\ubb38  \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00109";
			stackTraceMsg = Debug.logException( fnfe );
			throw new FileNotFoundException();
		} catch( IOException ioe ) {
			errorMsg = "P\uc6d0\ubb38  \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00110";
			stackTraceMsg = Debug.logException( ioe );
		    throw new IOException();
		}
		return verifyFromFile( fileName,outFileName, orgBytes, encPrivKey, passwd,type );
	}
	
	/**
	 * PKCS#7메시지를 검증한다.
	 * PKCS#7 메시지 SignedData는 서명검증 후 원문을 출력하며 SignedAndEnvelopedData는 복호화한 후 검증을 한다.<br><br> <b>* 주의 :</b>
	 * 반드시 이 메소드에서 리턴시에 얻는 boolean 값을 체크해서 그 값이 true이면 나머지 <code>certSet, recvData</code> 결과 값을
	 * 획득할 수 있다. 그렇지 않으면 사용시 NullPointerException이 발생할수 있다.<br><br>
	 * 
	 * @param p7Data   검증할 PKCS#7 서명
	 * @param orgfile       서명 원문을 가질 원문 파일
	 * @param encPrivKey     개인키
	 * @param passwd    개인키 패스워드
	 * @return 결과값 true 이면 성공, false 이면 실패
	 * @throws java.io.FileNotFoundException 원문파일을 찾을 수 없음
	 * @throws java.io.IOException 원문파일 읽기 실패
	 */
	public boolean verifyFile( String p7Data, String orgfile, byte[] encPrivKey,String passwd ) throws FileNotFoundException, IOException{
	
		byte[] orgBytes = null;
		
		try{
			orgBytes = FileUtil.readBytesFromFileName( orgfile );
		} catch( FileNotFoundException fnfe ) {
			errorMsg = "\uc6d0\ubb38  \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00109";
			stackTraceMsg = Debug.logException( fnfe );
			throw new FileNotFoundException();
		} catch( IOException ioe ) {
			errorMsg = "\uc6d0\ubb38  \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00110";
			stackTraceMsg = Debug.logException( ioe );
		    throw new IOException();
		}
		return verify( p7Data.getBytes(), orgBytes, encPrivKey, passwd );
	}
		
	/**
	 * PKCS#7 메시지를 검증한다.
	 * PKCS#7 메시지 SignedData는 서명검증 후 원문을 출력하며 SignedAndEnvelopedData는 복호화한 후 검증을 한다.
	 * @param p7Data   검증할 PKCS#7 메시지
	 * @param orgfile       원문 파일 경로
	 * @param encPrivKey     개인키
	 * @param passwd    개인키 패스워드
	 * @return 결과값 true 이면 성공, false 이면 실패
	 * @throws java.io.FileNotFoundException 원문파일을 찾을 수 없음
	 * @throws java.io.IOException 원문파일 읽기 실패
	 */
	public boolean verifyFile( byte[] p7Data, String orgfile, byte[] encPrivKey,String passwd ) throws FileNotFoundException, IOException{
        byte[] orgBytes = null;
		
		try{
			orgBytes = FileUtil.readBytesFromFileName( orgfile );
		} catch( FileNotFoundException fnfe ) {
			errorMsg = "\uc6d0\ubb38  \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00109";
			stackTraceMsg = Debug.logException( fnfe );
			throw new FileNotFoundException();
		} catch( IOException ioe ) {
			errorMsg = "\uc6d0\ubb38  \ud30c\uc77c\uc744 \uc77d\ub294 \ub3c4\uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
			errorCode = "Error_00110";
			stackTraceMsg = Debug.logException( ioe );
		    throw new IOException();
		}
		return verify( p7Data, orgBytes, encPrivKey, passwd );
	}
	
		
		/**
		 * PKCS#7메시지를 검증한다.
		 * PKCS#7 메시지 SignedData는 서명검증 후 원문을 출력하며 SignedAndEnvelopedData는 복호화한 후 검증을 한다.<br><br>
		 * 반드시 이 메소드에서 리턴시에 얻는 boolean 값을 체크해서 그 값이 true이면 나머지 <code>certSet, recvData</code>
		 * 결과 값을  획득할 수 있다. 그렇지 않으면 사용시 NullPointerException이 발생할수 있다.
		 * @param p7Data   검증할 PKCS#7 메시지
		 * @param orgdata       원문 데이터
		 * @param encPrivKey     개인키
		 * @param passwd    개인키 패스워드
		 * @return 결과값 true 이면 성공, false 이면 실패
		 */		
	public boolean verify(String p7Data, String orgdata, byte[] encPrivKey,String passwd )
	{
		return verify( p7Data.getBytes(), orgdata.getBytes(), encPrivKey, passwd );
	}


	
	/**
	 * PKCS#7 메시지를 검증한다.
	 * PKCS#7 메시지 SignedData는 서명검증 후 원문을 출력하며 SignedAndEnvelopedData는 복호화한 후 검증을 한다.<br><br>
	 * 반드시 이 메소드에서 리턴시에 얻는 boolean 값을 체크해서 그 값이 true이면 나머지 <code>certSet, recvData</code>
	 * 결과 값을  획득할 수 있다. 그렇지 않으면 사용시 NullPointerException이 발생할수 있다.
	 * @param p7Data   검증할 PKCS#7 메시지
	 * @param orgBytes      원문 데이터
	 * @param encPrivKey     개인키
	 * @param passwd    개인키 패스워드
	 * @return 결과값 true 이면 성공, false 이면 실패
	 */
	public boolean verify( String p7Data, byte[] orgBytes, byte[] encPrivKey,String passwd )
	{
		return 	verify(p7Data.getBytes(),orgBytes,encPrivKey,passwd);
	}
	
	
	
	
	
	/**
	 * PKCS#7 메시지를 검증한다.
	 * PKCS#7 메시지 SignedData는 서명검증 후 원문을 출력하며 SignedAndEnvelopedData는 복호화한 후 검증을 한다.<br><br>
	 * <b>* 주의 :</b> 반드시 이 메소드에서 리턴시에 얻는 boolean 값을 체크해서 그 값이 true이면 나머지 <code>certSet, recvData</code>
	 * 결과 값을  획득할 수 있다. 그렇지 않으면 사용시 NullPointerException이 발생할수 있다.<br><br>
	 * 
	 * 
	 * @param p7Data   검증할 PKCS#7 메시지
	 * @param orgdata       원문 데이터
	 * @param encPrivKey     개인키
	 * @param passwd    개인키 패스워드
	 * @return 결과값 true 이면 성공, false 이면 실패
	 */
	public boolean verify( byte[] p7Data, String orgdata, byte[] encPrivKey,String passwd )
	{
		return verify( p7Data, orgdata.getBytes(), encPrivKey, passwd );
	}
	
	
	/**
	 * PKCS#7 메시지를 검증한다.
	 * PKCS#7 메시지 SignedData는 서명검증 후 원문을 출력하며 SignedAndEnvelopedData는 복호화한 후 검증을 한다.<br><br>
	 * <b>* 주의 :</b> 반드시 이 메소드에서 리턴시에 얻는 boolean 값을 체크해서 그 값이 true이면 나머지 <code>certSet, recvData</code>
	 * 결과 값을  획득할 수 있다. 그렇지 않으면 사용시 NullPointerException이 발생할수 있다.<br><br>
	 * 
	 * 
	 * @param p7Data   검증할 PKCS#7 메시지 (PEM 헤더가 있으면 Base64 디코딩 후 검증)
	 * @param orgBytes      원문 데이터
	 * @param encPrivKey     개인키
	 * @param passwd    개인키 패스워드
	 * @return 결과값 true 이면 성공, false 이면 실패
	 */
	public boolean verify( byte[] p7Data, byte[] orgBytes, byte[] encPrivKey, String passwd ){		
		
		//Check if PEM header present
		byte[] header = new byte[P7_HEADER.length() ];
		System.arraycopy( p7Data, 0, header, 0, Math.min( header.length, p7Data.length ) );
		boolean withHeader = true;
		if( !KicaUtil.equalsBinData( header,P7_HEADER.getBytes() )){
			withHeader = false;
		}
		try{
			boolean result;
			if( withHeader ){									
				InputStream inStream = new ByteArrayInputStream( p7Data );
				Base64InputStream bis = new Base64InputStream( inStream, P7_HEADER, P7_FOOTER );
				byte[] encoded = new byte[ bis.available() ];
				bis.read( encoded );
				result = verifyPKCS7( orgBytes, encoded, encPrivKey, passwd );
			} else {
				result = verifyPKCS7( orgBytes, p7Data, encPrivKey, passwd );
			}
			return result;
		} catch( Exception e ) {
			stackTraceMsg = Debug.logException( e );
			return false;
		}
	}
	



	/**
	 * DER 인코딩된 PKCS#7 메시지를 content type 에 따라 검증 또는 복호화한다.
	 * 알 수 없는 content type 이면 false 를 반환한다.
	 */
	protected boolean verifyPKCS7( byte[] orgBytes, byte[] encoded, byte[] encPrivKey, String passwd ) throws Exception{
	
		ContentInfo cInfo;
		try {
			cInfo = new ContentInfo( encoded );
		} catch( Exception e ) {
			errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
			errorCode = "Error_00111";
			stackTraceMsg = Debug.logException( e );
			return false;
		}
		String contentType = cInfo.getContentType();
		if( contentType.equals( "1.2.840.113549.1.7.2" ) ){
			SignedData sdVrf = new SignedData( cInfo.getContent().encode() );
			certSet = sdVrf.getCertificates();
			
			recvData = orgBytes;
			Set signers = sdVrf.getSignerInfos();
			if( signers.isEmpty() ){
				errorMsg = "\uc11c\uba85\uc790 \uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.";
				errorCode = "Error_00113";
				return false;
			}
			Iterator si_list = signers.iterator();
			while( si_list.hasNext() ){
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					Signer signer = new Signer( si, certSet );
					signer.verify( recvData );
				} catch( Exception e ) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException( e );
					return false;	
				}				
			}
			return true;
		} else if( contentType.equals( "1.2.840.113549.1.7.3" ) ) {
			EnvelopedData edVrf = new EnvelopedData( cInfo.getContent().encode() );
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil( "RSA" );
			while( comps.hasNext() ) {
				RecipientInfo ri = (RecipientInfo) comps.next();
				vrfEncKey = ri.getEncryptedKey();
				
				try{
					cipher.decryptInit( encPrivKey, passwd );
					decryptKey = cipher.decryptUpdate( vrfEncKey );
					cipher.decryptFinal();					
				} catch( Exception e ) {
					// the key may be another recipient's: the next one is tried
					errorMsg = cipher.getErrorMsg();
					stackTraceMsg = Debug.logException( e );
					continue;
				}
				if( decryptKey != null ) break; 
			}
			
			if( decryptKey == null ) {
				errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";
				errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte[] content = null;
			try{
				cipher = new CipherUtil();
				if( iv == null ){
					cipher.decryptInit( decryptKey );
				} else {
					cipher.decryptInit( decryptKey, iv ); 
				}
				content = cipher.decryptUpdate( vrfEncContent );
			} catch( Exception e ) {
				errorMsg = cipher.getErrorMsg();
				stackTraceMsg = Debug.logException( e );
				return false;
			}
			cipher.decryptFinal();
			recvData = content;
			return true;
			
		} else if( contentType.equals( "1.2.840.113549.1.7.4" ) ) {
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData( cInfo.getContent().encode() );
			Set recipts = sdVrf.getRecipientInfos();
			certSet = sdVrf.getCertificates();
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil( "RSA" );
			
			while( comps.hasNext() ) {
				RecipientInfo ri = (RecipientInfo) comps.next();
				vrfEncKey = ri.getEncryptedKey();
				
				try{
					cipher.decryptInit( encPrivKey, passwd );
					decryptKey = cipher.decryptUpdate( vrfEncKey );
					cipher.decryptFinal();					
				} catch( Exception e ) {
					// the key may be another recipient's: the next one is tried
					errorMsg = cipher.getErrorMsg();
					stackTraceMsg = Debug.logException( e );
					continue;
				}
				if( decryptKey != null ) break; 
			}
			
			if( decryptKey == null ) {
				errorMsg = "\ub300\uce6d\ud0a4 \ubcf5\ud638\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud0a4\uc30d\uc774 \uc77c\uce58\ud558\ub294\uc9c0 \ud655\uc778\ud574 \ubcf4\uc2ed\uc2dc\uc694.";
				errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();			
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte[] iv = ec.getIV();
			
			cipher = new CipherUtil();
			byte[] content = null;
			try{
				if( iv == null ){
					cipher.decryptInit( decryptKey );
				} else {
					cipher.decryptInit( decryptKey, iv );
				}
				content = cipher.decryptUpdate( vrfEncContent );
				cipher.decryptFinal();	
			} catch( Exception e ) {
				errorMsg = cipher.getErrorMsg();
				stackTraceMsg = Debug.logException( e );
				return false;
			}
			
			Set signers = sdVrf.getSignerInfos();
			if( signers.isEmpty() ){
				errorMsg = "\uc11c\uba85\uc790 \uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.";
				errorCode = "Error_00113";
				return false;
			}
			Iterator si_list = signers.iterator();
			while( si_list.hasNext() ){
				SignerInfo si = (SignerInfo) si_list.next();
				
				try {
					Signer signer = new Signer( si, certSet );
					signer.verify( content );
				} catch( Exception e ) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException( e );
					return false;	
				}
			}
			recvData = content;
			return true;
		}
		errorMsg = "\uc815\uc0c1\uc801\uc778 PKCS#7 \uba54\uc2dc\uc9c0\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
		errorCode = "Error_00111";
		return false;
	}
		
	
	
}
