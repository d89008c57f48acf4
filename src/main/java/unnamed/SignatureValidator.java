/*
 * Checks one signature field of a PDF and gathers the findings into a SignatureVerificationResult.
 * validate opens the document and hands it to validateSignature. That method gets a PKCS#7 object
 * from createPkcs7, which feeds it the bytes named by the signature's byte range plus the
 * dictionary's date, name, reason and location. It then reads the certification level and tests
 * the signer chain against each key store in turn. When a timestamp token is present, it tests
 * that token's chain the same way and lets the result decide the reported signing date.
 * GeneralSecurityException and CMSException become KeyStoreWrapperException.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Responsible for verifying signatures in a PDF file.
 */
public final class SignatureValidator {

    /**
     * One shared checker reads the certificate data and runs both chain checks.
     */
    private CertificateChecker certificateChecker = new CertificateChecker();

    /**
     * Opens the document with the owner password, validates the named signature field, and always
     * closes the reader. IOException is rethrown as KeyStoreWrapperException.
     */
    public final SignatureVerificationResult validate(File document, String ownerPassword,
            String fieldName, List keyStores) {
                PdfReader reader = null;
        try {
            reader = CertificateNameUtil.openReader(document, ownerPassword);
            AcroFields fields = reader.getAcroFields();
            return validateSignature(reader, fields, fieldName, keyStores);
        }

        catch (IOException ex) {
            throw new KeyStoreWrapperException("Failed to validate " +
                    "signature", ex);
        }

        finally {
            if (reader != null)
                reader.close();
        }
    }

    private SignatureVerificationResult validateSignature(PdfReader reader,
            AcroFields fields, String fieldName, List keyStores)  {
        try {
            PdfPKCS7 pkcs7 = createPkcs7(reader, fields, fieldName, null);
            SignatureVerificationResult svr = new SignatureVerificationResult();
            String signatureName = pkcs7.getSignName();
            String reason = pkcs7.getReason();
            String location = pkcs7.getLocation();
            Calendar signDate = pkcs7.getSignDate();
            String digestAlgorithm = pkcs7.getDigestAlgorithm();
            // verify is called only after createPkcs7 has fed the signed byte ranges into the
            // object.
            boolean verified = pkcs7.verify();
            boolean wholeDocumentCovered = fields
                    .signatureCoversWholeDocument(fieldName);
            PdfDictionary pdfDic = fields.getSignatureDictionary(fieldName);
            CertificationLevelEnum certificationLevel = CertificationLevelEnum
                    .NOT_CERTIFIED;

            // The certification level comes from the P number in the TransformParams of the first
            // Reference entry. If the dictionary, the array, its first entry, the params or P is
            // missing, the level stays NOT_CERTIFIED.
            if (pdfDic != null) {
                PdfArray reference = pdfDic.getAsArray(PdfName.REFERENCE);
                if (reference != null && reference.size() != 0) {
                    PdfDictionary sigRef = reference.getAsDict(0);

                    if (sigRef != null) {
                        PdfDictionary params = sigRef.getAsDict(PdfName
                                .TRANSFORMPARAMS);

                        if (params != null) {
                            PdfNumber pperm = params.getAsNumber(PdfName.P);
                            if (pperm != null)
                                certificationLevel = CertificateNameUtil
                                        .certificationLevelOf(pperm
                                        .intValue());
                        }
                    }
                }
            }

            svr.fieldName = fieldName;
            svr.signerName = signatureName;
            svr.reason = reason;
            svr.location = location;
            svr.signingDate = signDate;
            svr.digestAlgorithm = digestAlgorithm;
            // documentIntact holds the cryptographic verify() result, while wholeDocumentCovered
            // holds the byte-range coverage check.
            svr.documentIntact = verified;
            svr.wholeDocumentCovered = wholeDocumentCovered;
            svr.certificationLevel = certificationLevel;
            Certificate[] certificates = pkcs7.getSignCertificateChain();
            svr.certificates = certificates;

            X509Certificate signingCertificate = pkcs7.getSigningCertificate();
            CertificateData certData = certificateChecker
                    .readCertificateData(signingCertificate);
            svr.certificateData = certData;

            CertificateCheckResult result = CertificateCheckResult
                    .NOT_IDENTIFIED;

            ElementSource keyStoreEntry = null;

            // Key stores are tried in list order, and the first one whose elements validate the
            // chain is recorded. Entries with a null list are skipped without changing result. If
            // no store matches, result keeps the last checked outcome, and with an empty list it
            // stays NOT_IDENTIFIED.
            for (Object keyStoreObj : keyStores) {
                // Each entry is cast to ElementSource, so the list must hold only that type.
                keyStoreEntry = (ElementSource) keyStoreObj;
                List trustedCertificates = keyStoreEntry.getElements();

                if (trustedCertificates == null) {
                    continue;
                }

                result = certificateChecker.checkCertificates(certificates,
                        trustedCertificates, pkcs7.getSignDate(), null);

                if (result == CertificateCheckResult.OK) {
                    svr.identifiedKeyStoreEntry = keyStoreEntry;
                    break;
                }
            }

            boolean certificatesOK = result == CertificateCheckResult.OK;
            svr.certCheckSuccessful = certificatesOK;
            // The failure reason is also written on success, when it holds OK.
            svr.certCheckFailureReason = result;
            TimeStampToken tsToken = pkcs7.getTimeStampToken();
            boolean timestampLinkOK = pkcs7.verifyTimestampImprint();
            boolean timeStampFromTSA = tsToken != null;

            svr.timeStampFromTsa = timeStampFromTSA;
            // Reflects only verifyTimestampImprint and is set apart from the timestamp chain check
            // below.
            svr.timeStampAppliesToDocument = timestampLinkOK;
            CertificateCheckResult timeResult = CertificateCheckResult
                    .NOT_IDENTIFIED;

            if (tsToken != null) {
                // The certificates carried in the token, read through a Collection store, form the
                // chain checked below.
                CertStore tsCertStore = tsToken.getCertificatesAndCRLs(
                        "Collection", null);

                Collection tsCertificates = tsCertStore.getCertificates(null);
                Certificate[] tsCertChain = (Certificate[]) tsCertificates.toArray(
                        new Certificate[0]);

                for (Object keyStoreObj : keyStores) {
                    keyStoreEntry = (ElementSource) keyStoreObj;
                    // ManagedKeyStore entries are skipped for the timestamp chain, though they
                    // take part in the signer check above.
                    if (keyStoreEntry instanceof ManagedKeyStore) {
                        continue;
                    }
                    List trustedCertificates =  keyStoreEntry.getElements();

                    if (trustedCertificates == null) {
                        continue;
                    }

                    timeResult = certificateChecker.checkCertificates(tsCertChain,
                            trustedCertificates, pkcs7.getSignDate(), null);

                    if (timeResult == CertificateCheckResult.OK) {
                        break;
                    }
                }

                // A trusted timestamp replaces the signing date with the token's time, and an
                // untrusted one clears it to null. Without a token, the date read from the PKCS#7
                // object stays.
                if (timeResult == CertificateCheckResult.OK) {
                    Calendar tsDate = pkcs7.getTimeStampDate();
                    svr.signingDate = tsDate;
                }
                else {
                    svr.signingDate = null;
                }
            }
            // Without a token, timeResult is still NOT_IDENTIFIED, so timeStampValid is false.
            boolean timeStampVerified = timeResult == CertificateCheckResult.OK;
            svr.timeStampValid = timeStampVerified;
            return svr;
        }

        catch (GeneralSecurityException ex) {
            throw new KeyStoreWrapperException("Failed to verify signature",
                    ex);
        }

        catch (CMSException ex) {
             throw new KeyStoreWrapperException("Failed to verify signature",
                    ex);
        }
    }

    /**
     * Builds the PKCS#7 object for the named field, or returns null when the field has no
     * signature dictionary.
     */
    private PdfPKCS7 createPkcs7(PdfReader reader, AcroFields fields,
                String name, String provider) {
        PdfDictionary pdfDic = fields.getSignatureDictionary(name);

        if (pdfDic == null) {
            return null;
        }

        try {
            PdfPKCS7 pkcs7;
            PdfName subFilter = pdfDic.getAsName(PdfName.SUBFILTER);
            PdfString contentsString = pdfDic.getAsString(PdfName.CONTENTS);

            // The adbe.x509.rsa_sha1 subfilter keeps the certificate in a separate Cert entry, so
            // it is passed alongside the contents. Any other subfilter uses the contents alone.
            if (subFilter.equals(PdfName.ADBE_X509_RSA_SHA1)) {
                PdfString certificate = pdfDic.getAsString(PdfName.CERT);
                pkcs7 = new BouncyCastlePkcs7(contentsString.getOriginalBytes(),
                        certificate.getBytes(), null);
            }

            else {
                pkcs7 = new BouncyCastlePkcs7(contentsString.getOriginalBytes(),
                        null);
            }

            PdfArray byteRange = pdfDic.getAsArray(PdfName.BYTERANGE);
            RandomAccessFileOrArray rf = reader.getSafeFile();

            try {
                // The reader's file is reopened for this read and closed in finally, with errors
                // from close ignored.
                rf.reOpen();
                byte[] buf = new byte[8192];

                // ByteRange holds offset and length pairs, so k advances twice per pass. For [0
                // 100 500 50], bytes 0 to 99 and 500 to 549 are fed in, skipping the signature
                // contents that lie between them.
                for (int k = 0; k < byteRange.size(); ++k) {
                    int off = byteRange.getAsNumber(k).intValue();
                    int len = byteRange.getAsNumber(++k).intValue();
                    rf.seek(off);

                    // Bytes are read in chunks of at most 8192, and a read returning zero or less
                    // ends the range early.
                    while (len > 0) {
                        int readLength = Math.min(len, buf.length);
                        int rd = rf.read(buf, 0, readLength);

                        if (rd > 0) {
                            len -= rd;
                            pkcs7.update(buf, 0, rd);
                        }

                        else break;
                    }
                }
            }

            catch (Exception ex) {
                throw new ExceptionConverter(ex);
            }

            finally {
                try {
                    rf.close();
                }

                catch (Exception ex) {}
            }

            // The dictionary's M entry, when present, overrides the sign date held by the PKCS#7
            // object.
            PdfString entry = pdfDic.getAsString(PdfName.M);

            if (entry != null) {
                pkcs7.setSignDate(PdfDate.decode(entry.toString()));
            }

            // Name may be a string or a name object, and any other type leaves the sign name
            // unset.
            PdfObject signerNameObject = PdfReader.getPdfObject(pdfDic
                    .get(PdfName.NAME));

            if (signerNameObject != null) {
                if (signerNameObject.isString()) {
                    pkcs7.setSignName(((PdfString)signerNameObject).
                            toUnicodeString());
                }

                else if (signerNameObject.isName()) {
                    pkcs7.setSignName(PdfName.decodeName(signerNameObject
                            .toString()));
                }
            }

            entry = pdfDic.getAsString(PdfName.REASON);

            if (entry != null) {
                pkcs7.setReason(entry.toUnicodeString());
            }

            entry = pdfDic.getAsString(PdfName.LOCATION);

            if (entry != null) {
                pkcs7.setLocation(entry.toUnicodeString());
            }

            return pkcs7;
        }

        catch (Exception ex) {
            throw new ExceptionConverter(ex);
        }
    }
}
