package com.digisigner.core.service;

/**
 * Hash algorithm of a signature. The names are the ones MessageDigest and PdfPKCS7 accept.
 */
public enum HashAlgorithmEnum {
    /**
     * Listed by growing digest length: 160, 256, 384 and 512 bits.
     */
    SHA1, SHA256, SHA384, SHA512;
}
