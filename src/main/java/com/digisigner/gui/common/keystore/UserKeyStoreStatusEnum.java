package com.digisigner.gui.common.keystore;

/**
 * Load state of a user key store.
 */
public enum UserKeyStoreStatusEnum {
    /**
     * LOADING_FAILED stops AbstractKeyStore from loading again until unload() resets it to
     * NOT_LOADED.
     */
    NOT_LOADED, LOADED, LOADING_FAILED;
}
