/*
 * Maps a content cipher name, in any case, to the toolkit's CBC code for the cms classes. "3DES"
 * and "DESEDE" both give 3DES. Any other name, including NEAT and NES that SecretKey accepts,
 * throws GpkiApiException.
 */
package com.briberex.gpkiapi.cms;

import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** The toolkit's SYM_ALG_ code of a content cipher name. */
final class CmsAlgorithm {

    private CmsAlgorithm() {
    }

    static int code(String algorithm) throws GpkiApiException {
        switch (algorithm.toUpperCase()) {
        case "SEED": return gpkiapi_jni.SYM_ALG_SEED_CBC;
        case "ARIA": return gpkiapi_jni.SYM_ALG_ARIA_CBC;
        case "DES": return gpkiapi_jni.SYM_ALG_DES_CBC;
        case "3DES":
        case "DESEDE": return gpkiapi_jni.SYM_ALG_3DES_CBC;
        default: throw new GpkiApiException(algorithm + " is not a supported content cipher.");
        }
    }
}
