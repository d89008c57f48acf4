package com.digisigner.core.service;

/**
 * What a part of the signature shows: the signer name, a text or a graphic.
 */
public enum SignatureRenderingModeEnum {
    /**
     * Reordering these constants changes their ordinals and their compareTo order.
     */
    NAME, TEXT, GRAPHIC;
}
