/*
 * Signs a PDF file with a detached PKCS#7 signature and writes it as an incremental update to
 * another file. sign opens the input, optionally draws a watermark, sets up the signature
 * appearance, the signature dictionary and an optional visible field, and reserves space for
 * /Contents through preClose. It then calls createPkcs7Bytes, which hashes the byte ranges and
 * builds the signature with optional CRLs, OCSP response and timestamp. If the encoded signature
 * does not fit the reserved space, the whole pass is repeated with a larger reservation.
 */
package unnamed;

import com.digisigner.core.service.HashAlgorithmEnum;
import com.digisigner.core.service.KeyStoreTypeEnum;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class PdfSigner {

	/**
	 * Compared with the product names in sign to decide whether a watermark may be drawn.
	 */
	private static final String PRODUCT_NAME = "SIGNER";

	private static final PdfName FILTER = PdfName.ADOBE_PPKMS;

	private static final PdfName SUB_FILTER = PdfName.ADBE_PKCS7_DETACHED;

	/**
	 * Shared by every call to sign on this instance; it draws layer 2 of visible signatures.
	 */
	private SignatureRenderer renderer = new SignatureRenderer();

	/**
	 * Returns the field name and the zero-based page of the signature; config.pageNumber is also
	 * zero-based and is turned into the library's one-based numbering. Checked IO, document and
	 * security exceptions are wrapped in KeyStoreWrapperException.
	 */
	public final SignatureResult sign(File inputFile, File outputFile, String ownerPassword, SignerConfig config) {
		Provider bcProvider = null;
		try {
			// A registered BouncyCastle provider is removed from the global provider list while
			// signing, and the finally block puts it back at position 2, even when signing fails.
			bcProvider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
			if (bcProvider != null) {
				Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
			}

			// These carry over between passes: the last encoded signature and the size reserved
			// for it, where -1 marks the first pass.
			byte[] encodedPkcs7 = null;
			int estimatedContentSize = -1;
			PdfSignatureAppearance sap;
			// Repeat until the reserved space is large enough for the encoded signature
			while (true) {
				// Each pass reopens the input and builds a new stamper, because preClose fixes the
				// /Contents gap and a larger reservation needs a fresh start.
				PdfStamper stamper = null;
				RandomAccessFileOrArray raf = null;
				PdfReader pdfReader = null;
				// The owner password, when given, is passed as bytes to open an encrypted input.
				// The last argument true selects append mode, which keeps earlier revisions.
				if (ownerPassword != null) {
					raf = new RandomAccessFileOrArray(inputFile.getAbsolutePath(), false, false);
					pdfReader = new PdfReader(raf, ownerPassword.getBytes());
					stamper = PdfStamper.createSignature(pdfReader, null, '\0', outputFile, true);
				} else {
					raf = new RandomAccessFileOrArray(inputFile.getAbsolutePath(), false, false);
					pdfReader = new PdfReader(raf, null);
					stamper = PdfStamper.createSignature(pdfReader, null, '\0', outputFile, true);
				}

				if ("SIGNER".equals(PRODUCT_NAME)) {
					// The watermark goes on the same page as the visible signature, using the
					// one-based page number.
					if (config.showWatermark) {
						draw(stamper, config.pageNumber + 1, "Signed using DigiSigner", 50.0F, 35.0F);
					}
				} else if ("KIT_DEMO".equals(PRODUCT_NAME)) {
					if (config.showWatermark) {
						draw(stamper, config.pageNumber + 1, "Signed using DigiSigner", 50.0F, 35.0F);
					}
				} else if (!"KIT_PROD".equals(PRODUCT_NAME)) {
					throw new KeyStoreWrapperException("Unknown product name: " + PRODUCT_NAME);
				}

				sap = stamper.getSignatureAppearance();
				if (config.provider != null) {
					sap.setProvider(config.provider.getName());
				}

				// CRLs are passed as null here; createPkcs7Bytes embeds them through the PKCS#7
				// object instead.
				sap.setCrypto(config.privateKey, config.certificateChain, null, FILTER);

				SignatureAppearanceConfig settings = config.settings;
				if (!StringUtils.isEmpty(settings.reason)) {
					sap.setReason(settings.reason);
				}

				if (!StringUtils.isEmpty(settings.location)) {
					sap.setLocation(settings.location);
				}

				if (!StringUtils.isEmpty(settings.contact)) {
					sap.setContact(settings.contact);
				}

				// Certify the document if requested
				switch (settings.certificationLevel) {
				case CERTIFIED_FORM_FILLING: {
					sap.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_FORM_FILLING);
					break;
				}
				case CERTIFIED_FORM_FILLING_AND_ANNOTATIONS: {
					sap.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS);
					break;
				}
				case CERTIFIED_NO_CHANGES_ALLOWED: {
					sap.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
					break;
				}
				default:
					break;
				}

				if (config.fieldMode != SignatureFieldMode.INVISIBLE) {
					// Place the visible signature and render its appearance
					sap.setAcro6Layers(true);
					if (config.fieldMode == SignatureFieldMode.FIELD_NAME) {
						sap.setVisibleSignature(config.fieldName);
					} else {
						int pageNumber = config.pageNumber + 1;
						Rectangle2D.Float rectangle = config.signatureRect;
						Rectangle pageRect = new Rectangle(rectangle.x, rectangle.y, rectangle.x + rectangle.width,
								rectangle.y + rectangle.height);
						int pageRotation = stamper.getReader().getPageRotation(pageNumber);
						// On rotated pages the rectangle is turned in 90-degree steps and then
						// mirrored against the rotated page size. For example, at 90 degrees with
						// page height 842 and bottom 0, a rectangle from y=100 to y=150 gets y
						// values 742 and 692.
						if (pageRotation != 0) {
							Rectangle pageSize = stamper.getReader().getPageSizeWithRotation(pageNumber);
							for (int i = 0; i < pageRotation / 90; i++) {
								pageRect = pageRect.rotate();
							}
							if (pageRotation == 90) {
								pageRect = new Rectangle(
										pageRect.getLeft(),
										pageSize.getHeight() + pageSize.getBottom() - pageRect.getBottom(),
										pageRect.getRight(),
										pageSize.getHeight() + pageSize.getBottom() - pageRect.getTop());
							} else if (pageRotation == 180) {
								Rectangle orig = new Rectangle(
										pageRect.getLeft(),
										pageSize.getHeight() + pageSize.getBottom() - pageRect.getBottom(),
										pageRect.getRight(),
										pageSize.getHeight() + pageSize.getBottom() - pageRect.getTop());
								pageRect = new Rectangle(
										pageSize.getWidth() + pageSize.getLeft() - orig.getLeft(),
										orig.getBottom(),
										pageSize.getWidth() + pageSize.getLeft() - orig.getRight(),
										orig.getTop());
							} else if (pageRotation == 270) {
								pageRect = new Rectangle(
										pageSize.getWidth() + pageSize.getLeft() - pageRect.getLeft(),
										pageRect.getBottom(),
										pageSize.getWidth() + pageSize.getLeft() - pageRect.getRight(),
										pageRect.getTop());
							}
						}
						sap.setVisibleSignature(pageRect, pageNumber, null);
					}
					// This runs after setVisibleSignature because it draws into the rectangle and
					// layer that call sets up.
					this.renderer.render(sap.getLayer(2), sap.getRect(), sap.getSignDate(), config, new FontLoader());
				}
				// The signer name is the common name of certificateChain[0], which must be an
				// X509Certificate. Reason, location and contact are copied from the appearance, so
				// they stay unset unless they were set above.
				PdfSignature dic = new PdfSignature(FILTER, SUB_FILTER);
				dic.setName(CertificateNameUtil.getCommonName((X509Certificate) config.certificateChain[0]));
				dic.setReason(sap.getReason());
				dic.setLocation(sap.getLocation());
				dic.setContact(sap.getContact());
				dic.setDate(new PdfDate(sap.getSignDate()));
				sap.setCryptoDictionary(dic);

				Set<CRL> allCrls = null;
				int estimatedCrlSize = 0;
				if (settings.embedCrl) {
					// CRLs are gathered only when embedCrl is set; their size enlarges the first
					// reservation.
					StringUtils crlGenerator = new StringUtils(config.certificateChain);
					allCrls = crlGenerator.collectCrls();
					estimatedCrlSize = crlGenerator.getCrlsSize();
				}

				HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
				// The first pass reserves 15000 bytes plus the CRL size, so 3000 bytes of CRLs
				// gives 18000. Later passes reserve exactly the length of the previous encoded
				// signature.
				if (estimatedContentSize < 0) {
					estimatedContentSize = 15000 + estimatedCrlSize;
				} else if (encodedPkcs7 != null) {
					estimatedContentSize = encodedPkcs7.length;
				}

				// Each byte takes two hex digits in /Contents, plus two characters for the angle
				// brackets, so 18000 bytes reserve 36002 characters.
				exc.put(PdfName.CONTENTS, Integer.valueOf(estimatedContentSize * 2 + 2));
				// preClose writes the document around this gap and fixes the byte ranges that
				// getRangeStream later hashes, so the gap cannot grow on this stamper.
				sap.preClose(exc);

				encodedPkcs7 = createPkcs7Bytes(sap, config, allCrls);

				// The signature must fit the reserved /Contents space; if it does not, the next
				// pass reopens the input and reserves encodedPkcs7.length bytes instead of the first
				// estimate.
				if (estimatedContentSize + 2 >= encodedPkcs7.length) {
					break;
				}
			}

			// The signature is zero-padded to the reserved size, because the gap written by
			// preClose has a fixed length.
			byte[] paddedBytes = new byte[estimatedContentSize];
			System.arraycopy(encodedPkcs7, 0, paddedBytes, 0, encodedPkcs7.length);

			PdfDictionary dic2 = new PdfDictionary();
			dic2.put(PdfName.CONTENTS, new PdfString(paddedBytes).setHexWriting(true));

			// Close pdf stamper and complete signing process
			sap.close(dic2);

			// sap.getPage() is one-based, so subtracting 1 gives the same zero-based numbering as
			// config.pageNumber.
			return new SignatureResult(sap.getFieldName(), sap.getPage() - 1);
		} catch (IOException e) {
			throw new KeyStoreWrapperException("Failed to sign pdf document", e);
		} catch (DocumentException e) {
			throw new KeyStoreWrapperException("Failed to sign pdf document", e);
		} catch (GeneralSecurityException e) {
			throw new KeyStoreWrapperException("Failed to sign pdf document", e);
		} catch (ExceptionConverter e) {
			// The library wraps exceptions in ExceptionConverter, and a wrapped
			// KeyStoreWrapperException is rethrown unwrapped.
			if (e.getException() instanceof KeyStoreWrapperException) {
				throw (KeyStoreWrapperException) e.getException();
			}

			if (e.getException() instanceof SignatureException) {
				// A SignatureException from the WINDOWS_MY keystore with any hash other than SHA-1
				// becomes UnsupportedAlgorithmException; anything else is rethrown unchanged.
				if (config.keyStoreType == KeyStoreTypeEnum.WINDOWS_MY) {
					if (config.settings.hashAlgorithm != HashAlgorithmEnum.SHA1) {
						throw new UnsupportedAlgorithmException("Signature algorithm is not supported exception", e.getException());
					}
				}
			}

			throw e;
		} finally {
			if (bcProvider != null) {
				Security.insertProviderAt(bcProvider, 2);
			}
		}
	}

	private byte[] createPkcs7Bytes(PdfSignatureAppearance sap, SignerConfig config, Set<CRL> allCrls)
			throws DocumentException, IOException, GeneralSecurityException {

		// This is always false here, because SUB_FILTER is ADBE_PKCS7_DETACHED.
		boolean subfilter = SUB_FILTER.equals(PdfName.ADBE_X509_RSA_SHA1);

		PrivateKey pk = config.privateKey;
		Certificate[] certChain = config.certificateChain;

		CRL[] allCrlArray = allCrls != null ? allCrls.toArray(new CRL[0]) : null;

		SignatureAppearanceConfig settings = config.settings;
		PdfPKCS7 pkcs7 = new BouncyCastlePkcs7(
				pk, certChain, allCrlArray, settings.hashAlgorithm.toString(), sap.getProvider(), subfilter);

		// The range stream yields the document bytes outside the reserved /Contents gap, read in 8
		// KB chunks. The digest uses the same algorithm name as the signature.
		InputStream data = sap.getRangeStream();
		MessageDigest messageDigest = MessageDigest.getInstance(settings.hashAlgorithm.toString());
		byte[] buf = new byte[8192];
		int n;
		while ((n = data.read(buf)) > 0) {
			messageDigest.update(buf, 0, n);
		}

		byte[] hash = messageDigest.digest();

		// Apply proxy settings if they are set
		Proxy proxy = null;
		if (!StringUtils.isEmpty(settings.proxyHost)) {
			String proxyHost = settings.proxyHost;
			if (proxyHost.startsWith("http://")) {
				proxyHost = proxyHost.substring("http://".length());
			}
			InetSocketAddress sockAddr = new InetSocketAddress(proxyHost, settings.proxyPort);
			proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
		}

		byte[] ocsp = null;
		// The OCSP client needs the issuer in certChain[1], so a response is fetched only when the
		// chain has at least two entries and the signer certificate has an OCSP URL. Otherwise
		// ocsp stays null and nothing is embedded.
		if (settings.embedOcsp && certChain.length >= 2) {
			String url = PdfPKCS7.getOCSPURL((X509Certificate) certChain[0]);

			if (url != null && url.length() > 0) {
				// Create request for OCSP server
				FileFilters ocspClient = new FileFilters(
						(X509Certificate) certChain[0], (X509Certificate) certChain[1], url);
				ocspClient.proxy = proxy;
				ocsp = ocspClient.fetch();
			}
		}

		// The private key signs these attribute bytes, which hold the document hash, the signing
		// date and the OCSP response, not the document itself. The same hash, date and ocsp are
		// passed to getEncodedPKCS7 below so the encoded attributes match what was signed.
		byte[] dBlob = pkcs7.getAuthenticatedAttributeBytes(hash, sap.getSignDate(), ocsp);
		pkcs7.update(dBlob, 0, dBlob.length);

		// Settings for http time stamp client
		TimestampClient tsc = null;
		if (!StringUtils.isEmpty(settings.tsaUrl)) {
			String tspUrl = settings.tsaUrl;
			// A TSA URL without a scheme defaults to plain http.
			if (!tspUrl.startsWith("http://") && !tspUrl.startsWith("https://")) {
				tspUrl = "http://" + tspUrl;
			}

			tsc = new TimestampClient(tspUrl, settings.tsaUser, settings.tsaPassword);
			if (proxy != null) {
				tsc.setProxy(proxy);
			}

			if (!StringUtils.isEmpty(settings.tsaHeader)) {
				tsc.setCustomHeader(settings.tsaHeader);
			}
		}

		// tsc is null when no TSA URL is set, which gives a signature without a timestamp.
		return pkcs7.getEncodedPKCS7(hash, sap.getSignDate(), tsc, ocsp);
	}

	// Draws grey, rotated text centred on the given page
	private static void draw(PdfStamper stamper, int pageNumber, String text, float fontSize, float rotation)
			throws DocumentException, IOException {
		BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.EMBEDDED);
		PdfContentByte dc = stamper.getOverContent(pageNumber);
		// The graphics state is saved so that the grey fill does not carry over to other content
		// on the page's over layer.
		dc.saveState();
		Rectangle pageRect = stamper.getReader().getPageSize(pageNumber);
		// This is the centre of the page size, for example 297.5 by 421 on a 595 by 842 page. The
		// text is centred there and rotated by the given angle.
		float x = pageRect.getWidth() / 2;
		float y = pageRect.getHeight() / 2;
		dc.setColorFill(Color.LIGHT_GRAY);
		dc.beginText();
		dc.setFontAndSize(bf, fontSize);
		dc.showTextAligned(Element.ALIGN_CENTER, text, x, y, rotation);
		dc.endText();
		dc.restoreState();
	}

}
