/*
 * Stand-in for ISSAC-Web's server library (another maker's native JNI library), which cannot be
 * had here. It does real hybrid encryption: a random session key encrypted under the RSA public
 * key (PKCS#1 v1.5), the text (UTF-8) under the session key with SEED/CBC/PKCS5 and a random IV.
 * The result is the text "Base64(encrypted key):Base64(IV and ciphertext)". Keys are Base64 PKCS#1
 * RSAPublicKey / RSAPrivateKey.
 */
package com.penta.issacweb;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class IssacWebJNIServer {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final AlgorithmIdentifier RSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);

    private PrivateKey privateKey;

    /** Encrypts text for the holder of the public key, under the 16-byte session key. */
    public String issacweb_hybrid_encrypt_s(String text, byte[] sessionKey, String publicKey) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    new SubjectPublicKeyInfo(RSA, Base64.getMimeDecoder().decode(publicKey)).getEncoded())));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
            seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SEED"), new IvParameterSpec(iv));
            byte[] body = seed.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] ivAndBody = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, ivAndBody, 16, body.length);
            return Base64.getEncoder().encodeToString(rsa.doFinal(sessionKey)) + ":" + Base64.getEncoder().encodeToString(ivAndBody);
        } catch (Exception e) {
            throw new IllegalArgumentException("hybrid encryption failed: " + e, e);
        }
    }

    /** Sets the private key that issacweb_hybrid_decrypt_s uses. */
    public void issacweb_set_private_key(String privateKey) {
        try {
            byte[] pkcs8 = new PrivateKeyInfo(RSA, RSAPrivateKey.getInstance(Base64.getMimeDecoder().decode(privateKey))).getEncoded();
            this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            throw new IllegalArgumentException("bad private key: " + e, e);
        }
    }

    public String issacweb_hybrid_decrypt_s(String encrypted) {
        try {
            String[] parts = encrypted.split(":");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] sessionKey = rsa.doFinal(Base64.getDecoder().decode(parts[0]));
            byte[] ivAndBody = Base64.getDecoder().decode(parts[1]);
            Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
            seed.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "SEED"), new IvParameterSpec(Arrays.copyOf(ivAndBody, 16)));
            return new String(seed.doFinal(ivAndBody, 16, ivAndBody.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("hybrid decryption failed: " + e, e);
        }
    }
}
