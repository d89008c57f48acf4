package unnamed;

/**
 * Told when the signatures of the open document have been reloaded.
 */
public interface SignatureStatusListener {
    /**
     * Rebuilds what the listener shows from the document's current signatures.
     */
    void refresh();
}
