/*
 * Shows one certificate in a modal dialog, built entirely in the constructor. The key usage bits
 * become a comma list of localized names, and the SHA-1 digest of the DER encoding becomes a
 * colon-separated hex fingerprint. Seven labels sit beside seven read-only fields in matching
 * one-column grids, and the default button closes the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog with the details of a certificate: subject, issuer, serial number, validity, key
 * usage and SHA-1 fingerprint.
 */
public final class CertificateDetailsDialog extends BaseDialog {

    /**
     * Resource key parts, in the same order as the values array built below; each index pairs a
     * label with its value.
     */
    private static final String[] FIELD_KEYS = {"subject", "issuer", "serialNumber", "validFrom", "validTill", "keyUsage", "fingerprint"};

    public CertificateDetailsDialog(JFrame owner, CertificateData certificateData) {
        super(owner, true);
        setTitle(DialogUtils.getString("digiSigner.dialog.certificateDetails.title"));
        X509Certificate cert = certificateData.certificate;

        // The names of the key usage bits, in the order of X509Certificate.getKeyUsage().
        String[] usageNames = DialogUtils.getString("digiSigner.dialog.certificateDetails.keyUsage.names").split(",");
        // getKeyUsage() returns null when the certificate has no key usage extension, which leaves
        // the usage text empty.
        boolean[] keyUsage = cert.getKeyUsage();
        StringBuilder usage = new StringBuilder();
        // Reads only indexes present in both arrays, so mismatched lengths cannot overrun.
        for (int i = 0; keyUsage != null && i < Math.min(keyUsage.length, usageNames.length); i++) {
            if (keyUsage[i]) {
                // With bits 0 and 2 set and names a,b,c, the result is "a, c".
                usage.append(usage.length() > 0 ? ", " : "").append(usageNames[i]);
            }
        }

        StringBuilder fingerprint = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
                // Each byte becomes two uppercase hex digits, so 0x0A then 0xFF gives "0A:FF".
                fingerprint.append(fingerprint.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
        } catch (GeneralSecurityException e) {
            throw new KeyStoreWrapperException("Failed to compute the certificate fingerprint", e);
        }

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // The serial number is shown in uppercase hex, so 255 appears as "FF".
        String[] values = {cert.getSubjectX500Principal().toString(), cert.getIssuerX500Principal().toString(),
                cert.getSerialNumber().toString(16).toUpperCase(), dateFormat.format(cert.getNotBefore()),
                dateFormat.format(cert.getNotAfter()), usage.toString(), fingerprint.toString()};

        // Both grids have one column and the same 4-pixel gap, so each label lines up with its
        // field.
        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 4));
        JPanel valuePanel = new JPanel(new GridLayout(0, 1, 0, 4));
        for (int i = 0; i < FIELD_KEYS.length; i++) {
            labelPanel.add(new JLabel(DialogUtils.getString("digiSigner.dialog.certificateDetails." + FIELD_KEYS[i] + ".label")));
            // Read-only text fields, so the values can be selected and copied.
            JTextField valueField = new JTextField(values[i], 40);
            valueField.setEditable(false);
            valuePanel.add(valueField);
        }

        defaultButton = new JButton(DialogUtils.getString("digiSigner.dialog.certificateDetails.close.button"));
        defaultButton.addActionListener(e -> close());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(defaultButton);

        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        contentPanel.add(labelPanel, BorderLayout.WEST);
        contentPanel.add(valuePanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);
        // Packing first gives the dialog its size, which centering on the owner needs.
        pack();
        setLocationRelativeTo(owner);
    }
}
