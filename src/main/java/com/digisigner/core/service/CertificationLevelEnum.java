package com.digisigner.core.service;

/**
 * Certification level of a signature.
 */
public enum CertificationLevelEnum {
    /**
     * Any /P value that CertificateNameUtil does not recognise also maps to NOT_CERTIFIED.
     */
    NOT_CERTIFIED, CERTIFIED_NO_CHANGES_ALLOWED, CERTIFIED_FORM_FILLING, CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
}
