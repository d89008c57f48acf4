/*
 * Flat icon button that sits in a certificate table row and opens a details dialog for its
 * certificate. A click queues ShowCertDetailsTask, which reads the frame and certificate data
 * fields. Pressing the mouse swaps the raised bevel border for an empty one, and releasing it
 * restores the bevel, so the button looks pushed while held.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public final class CertDetailsButton extends JButton implements
		ActionListener, MouseListener {
	private Border raisedBorder;
	private Border pressedBorder;

	JFrame parentFrame;

	CertificateData certificateData;

	/**
	 * Leaves both frame and certificate data null; CertificateTable uses it for the disabled
	 * placeholder row.
	 */
	public CertDetailsButton(Icon icon) {
		this(null, null, icon);
	}

	public CertDetailsButton(JFrame parentFrame,
			CertificateData certificateData, Icon icon) {
		super(icon);
		this.raisedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		this.pressedBorder = BorderFactory.createEmptyBorder();
		this.certificateData = certificateData;
		this.parentFrame = parentFrame;
		// Without a filled content area or focus ring, only the icon and the bevel border are
		// painted.
		setContentAreaFilled(false);
		setOpaque(true);
		setFocusPainted(false);
		setBorder(this.raisedBorder);
		setToolTipText(DialogUtils
				.getString("digiSigner.dialog.signPdf.common.certTable.showCertDetails.button.toolTip"));
		addActionListener(this);
		addMouseListener(this);
	}

	public final void actionPerformed(ActionEvent event) {
		SwingUtilities.invokeLater(new ShowCertDetailsTask(this));
	}

	public final void mousePressed(MouseEvent event) {
		setBorder(this.pressedBorder);
	}

	public final void mouseReleased(MouseEvent event) {
		setBorder(this.raisedBorder);
	}

	public final void mouseClicked(MouseEvent event) {
	}

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}
}
