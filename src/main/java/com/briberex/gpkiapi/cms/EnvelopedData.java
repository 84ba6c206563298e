/*
 * Encrypts content for the certificates collected by addRecipient, in the order they were added,
 * with the cipher code fixed at construction. process decrypts it again for one recipient. All
 * calls share one toolkit handle, and its return array carries each result.
 */
package com.briberex.gpkiapi.cms;

import java.util.ArrayList;
import java.util.List;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** CMS EnvelopedData for one or more recipients, content encrypted with the given algorithm ("SEED", "ARIA", ...). */
public class EnvelopedData {

    private final gpkiapi_jni api = new gpkiapi_jni();
    private final int algorithm;
    private final List<X509Certificate> recipients = new ArrayList<>();

    public EnvelopedData(String algorithm) throws GpkiApiException {
        this.algorithm = CmsAlgorithm.code(algorithm);
    }

    public void addRecipient(X509Certificate cert) {
        recipients.add(cert);
    }

    public byte[] generate(byte[] data) throws GpkiApiException {
        // One recipient uses the single-certificate call. Otherwise the certificates are bundled
        // first, and with no recipients the bundle stays null.
        if (recipients.size() == 1) {
            GpkiApi.check(api, api.CMS_MakeEnvelopedData(data, recipients.get(0).getCert(), algorithm));
        } else {
            byte[] bundle = null;
            for (X509Certificate cert : recipients) {
                // Each CERT_AddCert appends one certificate to the bundle so far, and its output
                // feeds the next call. Three recipients therefore take three calls before
                // encryption.
                GpkiApi.check(api, api.CERT_AddCert(cert.getCert(), bundle));
                bundle = api.baReturnArray;
            }
            GpkiApi.check(api, api.CMS_MakeEnvelopedDataWithMultiRecipients(data, bundle, algorithm));
        }
        return api.baReturnArray;
    }

    /** The content, for the recipient of the certificate and its decrypted key. */
    public byte[] process(byte[] envelopedData, X509Certificate cert, PrivateKey key) throws GpkiApiException {
        GpkiApi.check(api, api.CMS_ProcessEnvelopedData(envelopedData, cert.getCert(), key.getKey()));
        return api.baReturnArray;
    }
}
