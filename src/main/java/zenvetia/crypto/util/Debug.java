package zenvetia.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import zenvetia.core.crypto.util.Base64Util;

/**
 * Debugging된 정보를 console에 출력하기 위한 class 이다.
 */
public class Debug 
{
	/**
	 * 인자로 setting 된 String 형 변수를 출력한다.
	 * @param value 출력할 String 형 변수
	 */
	public static void log( String value )
	{
		System.out.println( value + "\n" );
	}	
	/**
	 * 바이트 배열을 Base64로 Encoding하여 Display 하기 위한 메소드
	 * @param value 출력할 바이트 배열
	 */
	public static void logB64( byte[] value ) 
	{
		System.out.println( Base64Util.encode( value ) + "\n" );
	}	
	/**
	 * 바이트 배열을 Hex로 Display 하기 위한 메소드
	 * @param value Hex로 출력할 바이트 배열
	 */	
	public static void logHex( byte[] value )
	{
	           for( int i = 0; i < value.length; i++ ) {
				
				if( ( i != 0 ) && ((i%22) == 0 )) System.out.println(""); 
			if( ( value[i] <= 15 ) && ( value[i] >= 0 ))
		        	System.out.print( "0" + Integer.toHexString( value[i] & 0xff ) + " " );
		        else System.out.print( Integer.toHexString( value[i] & 0xff ) + " " );
		    }
		    System.out.println( "\n" );
	}	
	/**
	 * 타이틀과 값의 길이, String 형태의 값을 출력한다.
	 * @param title 문자열 값의 타이틀 정보
	 * @param value 타이틀에 대한 실제 String 값
	 */
	public static void log( String title, String value )
	{
		System.out.println( title + " : " + value.length() );
		System.out.println( value + "\n" );
	}	
	/**
	 * 타이틀과 값의 길이, Base64로 encoding된 값을 출력한다.
	 * @param title 문자열 값의 타이틀 정보
	 * @param value Base64로 encoding하여 출력할 바이트 배열
	 */
	public static void logB64( String title, byte[] value ) 
	{
		System.out.println( title + " : " + value.length );
		System.out.println( Base64Util.encode( value ) + "\n" );
	
	}		
	/**
	 * 타이틀과 값의 길이, Hex로 변환된 값을 출력한다.
	 * @param title 문자열 값의 타이틀 정보
	 * @param value Hex로 출력할 바이트 배열
	 */	
	public static void logHex( String title, byte[] value )
	{
		System.out.println( title + " : " + value.length );
           	for( int i = 0; i < value.length; i++ ) {
				
				if( ( i != 0 ) && ((i%22) == 0 )) System.out.println(""); 
			if( ( value[i] <= 15 ) && ( value[i] >= 0 ))
		        	System.out.print( "0" + Integer.toHexString( value[i] & 0xff ) + " " );
		        else System.out.print( Integer.toHexString( value[i] & 0xff ) + " " );
		    }
		    System.out.println( "\n" );
	}
	
	/**
	 * Exception 정보를 String 형태로 치환하기 위한 메소드
	 * @param e Exception
	 * @return 스택 트레이스 문자열
	 */
	public static String logException(Exception e){
		String exceptionMsg = "";
		PrintWriter pw = null; 
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    pw = new PrintWriter(baos);
		    e.printStackTrace(pw);
		    pw.flush();
		    exceptionMsg = baos.toString();
		}catch(Exception ex){
			
		}finally{
			pw.close();
		}	    
		return exceptionMsg;
	}
}
