package com.digisigner.gui.common.sigver;

/**
 * Validation state of a signature.
 */
public enum SignatureStatusEnum {
    /**
     * Reordering these constants changes their ordinals and their compareTo order.
     */
    NOT_VALIDATED, VALIDATED;
}
