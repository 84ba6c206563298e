package zenvetia.core.provider.md;

import zenvetia.core.javax.crypto.MessageDigestSpi;

/**
 * A message-digest algorithm is a method or algorithm of producing a unique
 * “fingerprint” for input data of any length (called a message, m). The SHA-256 
 * hash algorithm is an implementation of the U.S. government's Secure 
 * Hash standard. SHA-256 is a message-digest algorithm which converts arbitrary 
 * length message data into fixed-length (256 bit) digest data.
 */
public class SHA256 extends MessageDigestSpi 
								  implements Cloneable {
  private static final int DIGEST_LENGTH = 32;
  private static final int BLOCK_LENGTH  = 64;
  private final    byte[] buffer;
  private int      bufferPos;
  private long     byteCount;
  /**
   * The SHA-224 / SHA-256 constants (are the first 32 bits of the fractional parts
   * of the cube roots of the first 64 primes 2..311)
   */
  private static final int
		  K[] = { 
				  0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 
				  0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5, 
				  0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 
				  0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174, 
				  0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 
				  0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA, 
				  0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 
				  0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967, 
				  0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 
				  0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85, 
				  0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 
				  0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070, 
				  0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 
				  0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3, 
				  0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 
				  0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2  
  								};
  private final int state[] = new int[8];
  private final int w[] = new int[64];

  /**
   * Standard constructor. 
   */
  public SHA256() {
    this.buffer = new byte[BLOCK_LENGTH];
    this.reset(); 
  }
  protected void update( byte b ) { 
    byteCount++;
    buffer[ bufferPos++ ] = b;
    if( bufferPos == buffer.length ) {
      processBlock( buffer, 0 );
      bufferPos = 0;
    }
  } 
  protected void update( byte[] input, int ofs, int len ) {
    byteCount += len;
    int need_trans;
    while( len >= (need_trans = BLOCK_LENGTH - bufferPos ) ) {
      System.arraycopy( input, ofs, buffer, bufferPos, need_trans );
      processBlock( buffer, 0 );
      len -= need_trans; ofs += need_trans; bufferPos = 0;
    }
    System.arraycopy( input, ofs, buffer, bufferPos, len );
    bufferPos += len;
  }
  protected byte[] finalizeDigest() { return this.digest(); }
  protected void   reset() { 
    bufferPos  = 0; 
    byteCount  = 0;
    state[0] = 0x6a09e667; state[1] = 0xbb67ae85;
    state[2] = 0x3c6ef372; state[3] = 0xa54ff53a;
    state[4] = 0x510e527f; state[5] = 0x9b05688c;
    state[6] = 0x1f83d9ab; state[7] = 0x5be0cd19; 
  }
  protected void   encodeState( byte dst[], int ofs ) {
    int len = state.length;
    for(int i = 0; i < len; i++) 
      for(int j = 0; j < 4; j++) 
        dst[ ofs+i*4+(3-j) ] = (byte) (state[i] >>> (j*8) );
  }
  protected void processBlock( byte[] b/* BLOCK_LENGTH */, int ofs ) {
    int[] w = this.w;
    for(int i = 0; i < 16; i++) {
      w[i] = b[ofs++] << 24 | (b[ofs++] & 0xff) << 16 |
             (b[ofs++] & 0xff) << 8  |  b[ofs++] & 0xff;
    }
    for(int i = 16; i < 64; i++) {
      long u = smallSigma1( w[i-2] ) + w[i-7] + 
               smallSigma0( w[i-15]) + w[i-16];
      w[i] = (int) u;
    }
    int a = state[0]; int aa = a;
    int b1= state[1]; int bb = b1;
    int c = state[2]; int cc = c;
    int d = state[3]; int dd = d;
    int e = state[4]; int ee = e;
    int f = state[5]; int ff = f; 
    int g = state[6]; int gg = g; 
    int h = state[7]; int hh = h;
    int t1, t2;
    for(int i = 0; i < 64; i++) {
  	  t1 = hh + bigSigma1( ee ) +
           ch( ee, ff, gg ) + K[i] + w[i];
      t2 = bigSigma0( aa ) + maj( aa, bb, cc );
      hh = gg; gg = ff; ff = ee;   ee = dd + t1;
      dd = cc; cc = bb; bb = aa;   aa = t1 + t2;
    }
    a += aa; state[0] = a;
    b1 += bb; state[1] = b1;
    c += cc; state[2] = c;
    d += dd; state[3] = d;
    e += ee; state[4] = e;
    f += ff; state[5] = f;
    g += gg; state[6] = g;
    h += hh; state[7] = h;
  } 
  
  private final int  ch( int x, int y, int z ) {
	  return(( x & y ) ^(( ~x ) & z )); }
  private final int maj( int x, int y, int z ) { 
	  return( x & y ) ^ ( x & z ) ^ ( y & z ); }
  private final int bigSigma0( int x ) { 
	  return rotateRight( 2, x ) ^ rotateRight( 13,x ) ^ rotateRight( 22, x ); }
  private final int bigSigma1( int x ) { 
	  return rotateRight( 6, x ) ^ rotateRight( 11,x) ^ rotateRight( 25, x ); }
  private final int smallSigma0( int x ) { 
	  return rotateRight(  7, x ) ^ rotateRight( 18,x) ^ shiftRight( 3, x ); }
  private final int smallSigma1( int x ) {
	  return rotateRight( 17, x ) ^ rotateRight( 19,x) ^ shiftRight( 10, x ); }
  private final int shiftRight(  int n, int x ) {
	  return x >>> n;
  }
  private final int rotateRight( int n, int x ) { 
	  return (int) (x >>> n) | (int) (x << (32-n));
  }
  private int finish( byte b[], int ofs, int max_len, boolean do_reset ) {
    buffer[bufferPos++] = (byte) 0x80;
    int last_bpos = BLOCK_LENGTH - 8;
    if( bufferPos > last_bpos ) { 
      while ( bufferPos < BLOCK_LENGTH ) buffer[bufferPos++] = 0;
      processBlock( buffer, 0 );
      bufferPos = 0;
    }
    while( bufferPos < last_bpos ) buffer[ bufferPos++ ] = 0;
    long bit_len = byteCount * 8;
    for (int i = 56; i >= 0; i -= 8)  buffer[bufferPos++] = (byte)(bit_len >>> i);
    processBlock( buffer, 0 );
    encodeState( b, ofs );
    if( do_reset ) this.reset();
    return DIGEST_LENGTH;
  }

  /**
   * 현재 내부 상태 값을 digest 배열의 offset 위치부터 복사하는 함수.
   */  
  public void extract(int digest[], int offset) {
  	for(int i = 0; i < state.length; i++) 
  		digest[i+offset] = state[i];
  }

  /**
   * 해쉬 값을 return하는 함수.
   *
   * @return HASH값
   */     
  public byte[] digest() {
    byte[] b = new byte[DIGEST_LENGTH];
    finish( b, 0, b.length, true );
    return b;
  }
  /**
   * 해쉬 계산을 마무리하는 함수.
   * 결과는 digest 배열의 offset 위치에 기록된다.
   *	 
   * @param isReset 계산 후 상태를 초기화할지 여부
   * @param digest 결과를 받을 배열
   * @param offset digest 배열에 결과를 쓸 위치
   */    
  public void digest( boolean isReset, byte digest[], int offset ) {
    finish( digest, offset, digest.length, isReset );
  }
  /**
   * 해쉬의 길이를 return해주는 함수.
   * 
   * @return SHA-256의 해쉬 길인 256를 반환한다.
   */    
  public final int digestSize() { return 256; }
}
