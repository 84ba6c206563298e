/*
 * Wraps any int as a revocation reason code. Equality and hash come from the code alone, so equal
 * codes are interchangeable in sets and maps. getInstance builds a new object on each call.
 */
package com.briberex.gpkiapi.cert;

/** A revocation reason (RFC 5280 CRLReason). */
public class RevReason {

    private static final String[] NAMES = { "unspecified", "keyCompromise", "cACompromise", "affiliationChanged",
            "superseded", "cessationOfOperation", "certificateHold", "unknown", "removeFromCRL", "privilegeWithdrawn",
            "aACompromise" };

    private final int code;

    private RevReason(int code) {
        this.code = code;
    }

    public static RevReason getInstance(int code) {
        return new RevReason(code);
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        // Codes 0 to 10 index NAMES, so getInstance(1) prints keyCompromise. A negative or larger
        // code such as 12 prints "reason 12".
        return code >= 0 && code < NAMES.length ? NAMES[code] : "reason " + code;
    }

    public boolean equals(Object o) {
        return o instanceof RevReason && ((RevReason) o).code == code;
    }

    public int hashCode() {
        return code;
    }
}
