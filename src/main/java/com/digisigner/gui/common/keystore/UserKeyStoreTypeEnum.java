package com.digisigner.gui.common.keystore;

/**
 * Kinds of key store the user can add.
 */
public enum UserKeyStoreTypeEnum {
    /**
     * Reordering these constants changes their ordinals and their compareTo order.
     */
    WINDOWS_MY, FILE, TOKEN, DEMO;
}
