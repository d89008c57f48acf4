package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

/**
 * One signature field of the open document and the result of its last validation.
 */
public final class SignatureRecord {

    /**
     * Stays NOT_VALIDATED until a result is set.
     */
    private SignatureStatusEnum status = SignatureStatusEnum.NOT_VALIDATED;
    private SignatureVerificationResult verificationResult;

    public final SignatureStatusEnum getStatus() {
        return status;
    }

    public final SignatureVerificationResult getVerificationResult() {
        return verificationResult;
    }

    /**
     * Keeps the result and marks the signature as validated.
     */
    public final void setVerificationResult(SignatureVerificationResult verificationResult) {
        // Any call marks the signature validated, even with a null result.
        this.verificationResult = verificationResult;
        status = SignatureStatusEnum.VALIDATED;
    }
}
