package unnamed;

/**
 * What PdfSigner.sign made: the signature field's name and its zero-based page.
 */
public final class SignatureResult {

    public final String fieldName;

    /**
     * The first page is 0.
     */
    public final int page;

    public SignatureResult(String fieldName, int page) {
        this.fieldName = fieldName;
        this.page = page;
    }
}
