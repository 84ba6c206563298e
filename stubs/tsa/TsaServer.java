/*
 * Stand-in for a time-stamping authority (TSA) server, which cannot be had here: a small RFC 3161
 * server over HTTP (the JDK's HttpServer, BouncyCastle's TSP classes) on 127.0.0.1. At start it
 * makes its own key pair and self-signed TSA certificate (extended key usage timeStamping).
 *   java -cp ... tsa.TsaServer [port]     (port 3180 when none is given)
 */
package tsa;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

/**
 * Answers the body of each HTTP request, at any path, as an RFC 3161 time-stamp request. Tokens
 * are signed with a key pair and a self-signed certificate that are made anew at each start, and
 * their serial numbers count up from 1 on each run, so a token verifies only against
 * getCertificate of the same run. Any failure while parsing or answering gets a bare HTTP 400 with
 * no body.
 */
public final class TsaServer {

    /** The policy of tokens whose request names none. */
    public static final String POLICY = "1.2.410.200012.1.1.1";

    private final HttpServer http;
    private final X509Certificate certificate;
    private final TimeStampResponseGenerator generator;
    private final AtomicLong serial = new AtomicLong(1);

    private TsaServer(int port) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=Stand-in TSA,O=Test,C=KR");
        long now = System.currentTimeMillis();
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(now - 60_000), new Date(now + 365L * 86_400_000), name, keys.getPublic())
                .addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
                new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier(POLICY));
        tokens.addCertificates(new JcaCertStore(java.util.List.of(certificate)));
        generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            byte[] body;
            try {
                TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
                TimeStampResponse response = generator.generate(request, BigInteger.valueOf(serial.getAndIncrement()), new Date());
                body = response.getEncoded();
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0: any free port). */
    public static TsaServer start(int port) throws Exception {
        return new TsaServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        TsaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3180);
        System.out.println("TSA stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
