package com.digisigner.gui.common.digi;

/**
 * Operating system families.
 */
public enum OSEnum {
    /**
     * BrowserLauncher uses xdg-open only for LINUX; OTHER goes through Desktop like Windows and
     * macOS.
     */
    WINDOWS, MAC_OS_X, LINUX, OTHER;
}
