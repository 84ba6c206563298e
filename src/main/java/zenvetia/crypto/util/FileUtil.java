package zenvetia.crypto.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * 파일 읽기/쓰기를 담당하는 클래스
 */
public class FileUtil {

	/**
	 * 지정된 이름의 파일로부터 데이터를 읽어서 String으로 돌려준다.
	 * @return 파일 내의 데이타를 문자열로 반환한다.
	 * @throws FileNotFoundException 주어진 파일을 찾을 수 없을 시 발생.
	 * @throws IOException 파일을 읽어오는 도중에 I/O Error가 발생할 시.
	 */
	public static String readStringFromFileName(String fileName) throws FileNotFoundException, IOException{

		String         fileData  = null;
		BufferedReader br        = null;
		try{
			br = new BufferedReader(new FileReader(fileName));
			StringBuffer readBuf = new StringBuffer();
			String       line    = null;
			while((line = br.readLine()) != null) {
				readBuf.append(line);
			}// end while
			fileData  = readBuf.toString();
		}catch(FileNotFoundException _fnfe){
			throw new FileNotFoundException("Designated file do not exist.");
		}catch(IOException _ie){
			throw new IOException("While read a file, input/output error occurred.");
		}finally{
			if(br != null){ br.close(); }
		}
		return fileData;
	}

	/**
	 * 지정된 이름의 파일로부터 데이터를 읽어서 byte 배열으로 돌려준다.
	 * 읽는 도중 I/O Error가 발생하면 null을 반환한다.
	 * @return 파일 내의 데이타를 바이트 배열로 반환한다.
	 * @throws IOException 파일을 열거나 닫는 도중에 I/O Error가 발생할 시.
	 */
	public static byte[] readBytesFromFileName( String fileName) throws IOException{

		FileInputStream  in = new FileInputStream( fileName );
		byte[]           fileBytes       = null;
		try{
			fileBytes =  readBytesFromStream(in);
		}catch(IOException _ie){
		}finally{
			if(in != null) in.close();
		}
		return fileBytes;
	}

	/**
	 * 인자로 전달된 바이트 배열 데이타를 파일에 쓴다.
	 * 디렉토리가 없으면 생성하며, 파일 경로는 path 와 fileName 을 이어붙여 만든다.
	 * @param bytes 파일에 쓰려고 하는 바이트 배열
	 * @param fileName 쓰려고 하는 파일 이름
	 * @param path 쓰려는 파일이 있는 디렉토리 명.
	 * @throws IOException 파일을 쓰는 도중에 I/O Error가 발생할 시.
	 */
	public static void writeBytesToFile(byte[] bytes, String fileName, String path) 
	throws IOException
	{
		FileOutputStream os = null;
		File f = new File( path );
		f.mkdirs();
		
		try {
			os = new FileOutputStream( path + fileName );
			os.write(bytes);
			os.close();
		} catch ( IOException ioe ) {
			throw new IOException( );
		} finally{
			if(os != null) os.close();
		}
	}
	
	/**
	 * 지정된 파일 이름으로 인자로 전달된 바이트 배열을 쓴다.
	 * @param bytes 쓰려고 하는 바이트 배열
	 * @param fileName 저장하려는 파일 이름
	 * @throws IOException 파일을 쓰는 도중에 I/O Error가 발생할 시.
	 */
	public static void writeBytesToFile( byte[] bytes, String fileName ) 
	throws IOException
	{
		FileOutputStream os = null;
		try {
			os = new FileOutputStream( fileName );
			os.write(bytes);
			os.close();
		} catch ( IOException ioe ) {
			throw new IOException( );
		} finally{
			if(os != null) os.close();
		}
	}

	/**
	 * 준비된 Stream으로 부터 모든 데이타를 읽어서 byte 배열으로 반환한다.
	 * @param in 데이타를 읽어올 Inputstream
	 * @return 읽은 데이타를 담고있는 바이트 배열
	 * @throws IOException 데이타를 읽어오는 도중에 I/O Error가 발생할 시.
	 */
	protected static byte[] readBytesFromStream( InputStream in) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		byte[]                tempBytes = new byte[1024];
		while(true){
			int i = in.read(tempBytes);
			if(i == -1) break;
			out.write(tempBytes, 0, i);
		}

		byte[] bytes = out.toByteArray();
		out.close();
		return bytes;
	}

}// end class
