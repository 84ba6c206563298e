package com.briberex.sdk.bs;

import com.briberex.gpkiapi_jni;

/** Base64 text of binary data (legacy SDK), over the toolkit's BASE64_ call. */
public class GpkiBASE64 {

    public String Encode(byte[] data) {
        gpkiapi_jni api = new gpkiapi_jni();
        GpkiCERTIFICATE.check(api, api.BASE64_Encode(data));
        return api.sReturnString;
    }
}
