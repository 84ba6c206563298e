package zenvetia.core.provider.pbe;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import zenvetia.core.crypto.pkcs.PKCS12KeyDeriver;
import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.CipherSpi;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.NoSuchPaddingException;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.ShortBufferException;
import zenvetia.core.javax.crypto.spec.DESKeySpec;
import zenvetia.core.javax.crypto.spec.DESedeKeySpec;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.javax.crypto.spec.SEEDKeySpec;
import zenvetia.core.provider.ZenveTia;

/**
 * 해당 클래스는 인스턴스를 생성할 수 없고 하위 클래스들에 대해 상속 구현을
 * 물려주고자 할 때 상속 루트가 되는 추상 클래스이다.
 *
 * 이를 상속한 하위 클래스는 <code>Cipher</code> 가 PBE를 수행하기 위한 
 * 엔진으로 사용된다. PBE 키 유도에는 PKCS12KeyDeriver를 사용한다.
 *
 * @see zenvetia.core.provider.pbe.PBECipher2
 *
 * @see zenvetia.core.javax.crypto.SecretKeyFactory
 *
 * @see zenvetia.core.javax.crypto.SecretKey
 * @see zenvetia.core.javax.crypto.spec.PBEParameterSpec
 * 
 * @see zenvetia.core.crypto.pkcs.PKCS12KeyDeriver
 */
public abstract class PBECipher extends CipherSpi {
	/**
	 * PBE를 수행하기 위한 ENGINE
	 */
  protected Cipher  cipher          = null;
  protected MessageDigest messageDigest = null;
  protected String algorithm        = null;
  /**
   * 실은 PBE에는 패딩이 적용되지 않는다
   */
  protected void engineSetPadding( String type ) 
    throws NoSuchPaddingException {
  }
  /**
   * PBE에 mode 를 설정할 수 없다...
   */
  protected void engineSetMode( String mode ) 
  	throws NoSuchAlgorithmException {
  }
  protected int engineGetBlockSize() {
    return cipher.getBlockSize();
  }
  protected int getOutputSize( int ilen ) {
    return cipher.getOutputSize( ilen );
  }
  protected byte[] getIV() {
    return cipher.getIV();
  }
  /**
   * 실은 PBE는 파라미터를 사용하지 않는다
   * PBE 파라미터에 해당하는 salt와 iteration count는 필수 사용하므로
   * 이를 AlgorithmParameterSpec으로 넘기는 것으로 구현한다
   */
  protected AlgorithmParameters getParameters() {
    return null;
  }
  /**
   * PBECipher는 파라미터를 필수적으로 입력받아야 하므로
   * init을 호출할 수 없게 구현한다
   */
  protected void initWithKey( int op_mode, Key key, SecureRandom random ) 
    throws InvalidKeyException {
    throw new InvalidKeyException( "PBECipher needs PBE parameters" );
  }
  protected void init( int op_mode, Key key, AlgorithmParameterSpec spec, 
    SecureRandom random )
    throws InvalidAlgorithmParameterException, InvalidKeyException {
    if( !key.getAlgorithm().equals( "PBE" ) )
      throw new InvalidKeyException( "Be not PBE key." );
    
    if( !(spec instanceof PBEParameterSpec) )
      throw new InvalidAlgorithmParameterException( "Be not PBE Parameter Spec." );

    PKCS12KeyDeriver derv = new PKCS12KeyDeriver( messageDigest );
    byte[] derivedKey = derv.deriveKey( key, spec );
    SecretKey sk = null;
	KeySpec keySpec = null;
	if (algorithm.equals("SEED")) 
		keySpec = new SEEDKeySpec(derivedKey);
	else if (algorithm.equals("DES")) 
		keySpec = new DESKeySpec(derivedKey);
	else if (algorithm.equals("DESede")) 
		keySpec = new DESedeKeySpec(derivedKey);
    try {
    	sk = SecretKeyFactory.getInstance(algorithm, ZenveTia.NAME).generateSecret(keySpec);
    } catch (Exception e ) {
    	e.printStackTrace();
    }
    cipher.init( op_mode, sk );
  } 
  protected void init( int op_mode, Key key, 
                       AlgorithmParameters params,
                       SecureRandom random )
  throws InvalidAlgorithmParameterException, InvalidKeyException {
    throw new RuntimeException( 
                  "Not supported." );
  }
  /*
   * implements update and doFinal operations.
   */
  protected byte[] update( byte[] input, int ofs, int len ) {
    return cipher.update( input, ofs, len );
  } 
  protected int update(byte input[], int ofs, int len, byte output[], int out_ofs) 
    throws ShortBufferException {
    return cipher.update( input, ofs, len, output, out_ofs ); 
  }
  protected byte[] doFinal( byte[] input, int ofs, int len ) 
	throws IllegalBlockSizeException, BadPaddingException 
  {
    return cipher.doFinal( input, ofs, len );
  }
  protected int doFinal( byte[] input, int ofs, int len, 
                       byte[] output, int out_ofs ) 
  throws ShortBufferException, 
         IllegalBlockSizeException, 
         BadPaddingException { 
    return cipher.doFinal( input, ofs, len, output, out_ofs );
  }
  protected final byte[] getKeyParams() { return null; }
  protected final byte[] getAlgParams() { return null; }
}
