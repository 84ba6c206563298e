package com.briberex.gpkiapi;

import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** Start of the GPKI API: the work folder (and its gpkiapi.conf). */
public class GpkiApi {

    public static void init(String path) throws GpkiApiException {
        gpkiapi_jni api = new gpkiapi_jni();
        if (api.API_Init(path) != 0)
            throw new GpkiApiException(api.sDetailErrorString);
    }

    /** Throws the call's detail when ret is not 0. */
    public static void check(gpkiapi_jni api, int ret) throws GpkiApiException {
        if (ret != 0)
            throw new GpkiApiException(api.sDetailErrorString);
    }
}
