/*
 * Starts a time-stamp server on a free local port for the class, then requests and checks tokens
 * in two ways. GpkiTsaUtil's getters read the token fetched by reqTimeStampToken. The gpkiapi_jni
 * calls return 0 on success and leave their results in public fields of the same object, so the
 * facade test chains them: the request built into baReturnArray is sent and the reply verified. A
 * token from TSP_GetToken is then checked against the message and reread by a new instance.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.briberex.gpkiapi_jni;

import tsa.TsaServer;

/** Time-stamping against the TSA stand-in on 127.0.0.1: GpkiTsaUtil and the facade's TSP calls. */
class GpkiTsaTest {

    static TsaServer tsa;
    static final byte[] MSG = "시점확인 대상 문서".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port; the tests read it back with getPort.
        tsa = TsaServer.start(0);
    }

    @AfterAll
    static void stop() {
        tsa.stop();
    }

    @Test
    void tsaUtilGetsAndVerifiesAToken() throws Exception {
        GpkiTsaUtil util = new GpkiTsaUtil("127.0.0.1", tsa.getPort());
        // The message is set before the request, since the token's imprint is its SHA-256 digest.
        util.setMessage(MSG);
        util.reqTimeStampToken();
        assertNotNull(util.getTimeStampToken());
        assertEquals(tsa.getCertificate().getSubjectX500Principal().getName(), util.getSubjectDN());
        assertTrue(util.getSerialNumberBigInteger().signum() > 0);
        assertEquals(util.getSerialNumberBigInteger().toString(), util.getSerialNumber());
        assertNotNull(util.getGeneratedTime());
        assertEquals(TsaServer.POLICY, util.getPolicy());
        assertEquals("SHA256", util.getHashAlgorithm());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(MSG), util.getMessageImprint());
        assertNotNull(util.getNonce());
        assertTrue(util.verify(MSG), util.getErrorMsg());
        // A different message does not match the token's imprint.
        assertFalse(util.verify("다른 문서".getBytes()));
        assertNotNull(util.getErrorMsg());
    }

    @Test
    void facadeTspCalls() throws Exception {
        gpkiapi_jni g = new gpkiapi_jni();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(MSG);
        // Passes an empty policy, a flag set to true and nonce bytes 1,2,3; the request lands in
        // baReturnArray for the next call.
        assertEquals(0, g.TSP_MakeReqMsg(digest, gpkiapi_jni.HASH_ALG_SHA1, "", true, new byte[] { 1, 2, 3 }, null));
        assertEquals(0, g.TSP_SendAndRecv("127.0.0.1", tsa.getPort(), g.baReturnArray), g.sDetailErrorString);
        assertEquals(0, g.TSP_VerifyResMsg(g.baReturnArray), g.sDetailErrorString);
        // The nonce comes back as hex, so bytes 1,2,3 read as "010203".
        assertEquals("010203", g.sTNonce);
        assertEquals("SHA1", g.sTHashAlg);

        assertEquals(0, g.TSP_GetToken(digest, gpkiapi_jni.HASH_ALG_SHA1, "1.2.3.4", true, null, tsa.getCertificate().getEncoded(),
                "127.0.0.1", tsa.getPort()), g.sDetailErrorString);
        byte[] token = g.baToken;
        assertEquals("1.2.3.4", g.sTPolicy);
        assertEquals("Stand-in TSA", g.sTCN);
        assertEquals(0, g.TSP_VerifyToken(token, MSG), g.sDetailErrorString);
        // A mismatched message gives a positive error code.
        assertTrue(g.TSP_VerifyToken(token, "other".getBytes()) > 0);
        // A new instance shows that TSP_GetTokenInfo parses the token itself rather than reusing
        // fields set by earlier calls.
        gpkiapi_jni info = new gpkiapi_jni();
        assertEquals(0, info.TSP_GetTokenInfo(token));
        assertEquals(g.sTSerialNum, info.sTSerialNum);

        long t = System.currentTimeMillis();
        // Nothing listens on port 1, so the call must fail within five seconds and put the address
        // in the error text.
        assertTrue(g.TSP_SendAndRecv("127.0.0.1", 1, new byte[] { 1 }) > 0);
        assertTrue(g.sDetailErrorString.contains("127.0.0.1:1"));
        assertTrue(System.currentTimeMillis() - t < 5000);
    }
}
