/*
 * Radio button that carries the key store and private key entry of one certificate table row, so
 * that code reading the table's first column can recover which key a row stands for.
 */
package unnamed;

import java.security.KeyStore;

import javax.swing.JRadioButton;

public final class CertificateRadioButton extends JRadioButton {
	private ManagedKeyStore keyStore;

	private KeyStore.PrivateKeyEntry keyEntry;

	/**
	 * Both fields stay null; this form serves the placeholder row of an empty table.
	 */
	public CertificateRadioButton() {
	}

	public CertificateRadioButton(ManagedKeyStore keyStore,
			KeyStore.PrivateKeyEntry keyEntry) {
		this.keyStore = keyStore;
		this.keyEntry = keyEntry;
	}

	public final ManagedKeyStore getKeyStore() {
		return this.keyStore;
	}

	public final KeyStore.PrivateKeyEntry getKeyEntry() {
		return this.keyEntry;
	}
}
