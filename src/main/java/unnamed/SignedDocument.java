package unnamed;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PDF open in the viewer with its signature fields, read with iText.
 */
public final class SignedDocument {

    private String documentLocation;
    private String fileName;
    private List signatureNames;
    private List blankSignatureNames;
    private Map records;

    public SignedDocument(String documentLocation, String fileName) {
        this.documentLocation = documentLocation;
        this.fileName = fileName;
        // The fields are read at once, so construction fails the same way reload does.
        reload();
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getDocumentLocation() {
        return documentLocation;
    }

    /**
     * A new File is made on every call, from the stored location.
     */
    public final File getSignedFile() {
        return new File(documentLocation);
    }

    /**
     * Reads the signature fields again; every signature becomes not validated.
     */
    public final void reload() {
        try {
            PdfReader reader = new PdfReader(documentLocation);
            AcroFields fields = reader.getAcroFields();
            signatureNames = fields.getSignatureNames();
            blankSignatureNames = fields.getBlankSignatureNames();
            reader.close();
        } catch (IOException e) {
            // Read errors surface as this unchecked exception, with the location in the message.
            throw new KeyStoreWrapperException("Failed to read signatures of " + documentLocation, e);
        }
        // A fresh map drops all earlier results. Only signed fields get a record; blank fields
        // never do.
        records = new HashMap();
        for (Object name : signatureNames) {
            records.put(name, new SignatureRecord());
        }
    }

    /**
     * Names of the signed signature fields.
     */
    public final List getSignatureNames() {
        return signatureNames;
    }

    /**
     * Names of the empty signature fields.
     */
    public final List getBlankSignatureNames() {
        return blankSignatureNames;
    }

    /**
     * Returns the record of a signed field, or null for another name.
     */
    public final SignatureRecord getSignatureRecord(String fieldName) {
        // Blank fields and unknown names return null.
        return (SignatureRecord) records.get(fieldName);
    }

    /**
     * Validates the named signature against the key stores and keeps the result in its record.
     */
    public final SignatureVerificationResult validate(String fieldName, List keyStores) {
        // Validation reads the file from disk on every call.
        SignatureVerificationResult result = new SignatureValidator().validate(getSignedFile(), null,
                fieldName, keyStores);
        // fieldName must come from getSignatureNames. Other names have no record, so this call
        // fails on null.
        getSignatureRecord(fieldName).setVerificationResult(result);
        return result;
    }
}
