/*
 * Subclasses that set cipher, messageDigest and algorithm get a PBE init that derives bytes from
 * the PBE key and PBEParameterSpec with PKCS12KeyDeriver. Those bytes become a SEED, DES or DESede
 * secret key, chosen by the algorithm field. An IV is also built from the same derived bytes:
 * bytes 16 to 19 are hashed with SHA1 and the first 16 bytes of that digest are kept. The engine
 * is then initialized with both the key and the IV. All three fields must be set before init runs,
 * because it reads them directly.
 */
package zenvetia.core.provider.pbe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import zenvetia.core.crypto.pkcs.PKCS12KeyDeriver;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactory;
import zenvetia.core.javax.crypto.spec.DESKeySpec;
import zenvetia.core.javax.crypto.spec.DESedeKeySpec;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.javax.crypto.spec.SEEDKeySpec;
import zenvetia.core.provider.ZenveTia;

/**
 * 해당 클래스는 인스턴스를 만들 수 없고 상속 루트가 되는 클래스이다.
 *
 * PBE 키로부터 유도한 값의 일부를 SHA1으로 해쉬하여 IV를 만들고,
 * 이 IV로 내부 암호 엔진을 초기화한다.
 *
 * @see zenvetia.core.provider.pbe.PBECipher
 *
 * @see zenvetia.core.javax.crypto.SecretKeyFactory
 *
 * @see zenvetia.core.javax.crypto.SecretKey
 * @see zenvetia.core.javax.crypto.spec.PBEParameterSpec
 * 
 * @see zenvetia.core.crypto.pkcs.PKCS12KeyDeriver
 */
public abstract class PBECipher2 extends PBECipher {
  /**
   * Replaces the inherited init, which gives the engine no IV; the key and spec checks run before
   * any derivation.
   */
  protected void init( int op_mode, Key key, AlgorithmParameterSpec spec, 
    SecureRandom random )
    throws InvalidAlgorithmParameterException, InvalidKeyException {
    if( !key.getAlgorithm().equals( "PBE" ) )
      throw new InvalidKeyException( "PBE 키가 아닙니다." );
    
    if( !(spec instanceof PBEParameterSpec) )
      throw new InvalidAlgorithmParameterException( "PBE Parameter Spec 이 아닙니다." );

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
	} catch (Exception e) {
		e.printStackTrace();
	} 
    
    // IV는 유도된 값의 16~19번째 바이트를 SHA1 해쉬한 결과의 앞 16바이트
    byte iv[] = new byte[4];
    // derivedKey must hold at least 20 bytes, or this copy throws.
    System.arraycopy( derivedKey, 16, iv, 0, 4 );
    byte biv[] = new byte[16]; 
    
		try {
		  byte dg[] = MessageDigest.getInstance("SHA1", ZenveTia.NAME).digest( iv );
		  // SHA1 yields 20 bytes, so the last 4 are dropped to fit the 16-byte IV.
		  System.arraycopy( dg, 0, biv, 0, 16 );
		} catch( Exception e ) {
		  throw new InvalidAlgorithmParameterException( "IV 생성 실패: " + e.getMessage() );
		}
		
    IvParameterSpec param = new IvParameterSpec( biv );
    
    // op_mode is passed through unchanged, so the same password and parameters give the same key
    // and IV when encrypting and when decrypting.
    cipher.init( op_mode, sk, param );
  } 
}
