/*
 * Lists the two product modes, FREE and PRO, as plain constants.
 */
package com.digisigner.gui.common.digi;

/**
 * Product modes.
 */
public enum ProductModeEnum {
    FREE, PRO;
}
