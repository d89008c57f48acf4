package com.digisigner.core.service;

/**
 * Key store types. toString() gives the JCA key store type name.
 */
public enum KeyStoreTypeEnum {
    /**
     * The Windows type names differ from the constant names, so pass toString(), not name(), to
     * KeyStore.getInstance.
     */
    JKS("JKS"), PKCS12("PKCS12"), PKCS11("PKCS11"), WINDOWS_MY("Windows-MY"), WINDOWS_ROOT("Windows-ROOT");

    private final String type;

    KeyStoreTypeEnum(String type) {
        this.type = type;
    }

    @Override
    public final String toString() {
        return type;
    }
}
