/*
 * Shows a small fixed-size wait dialog centred on the given frame as soon as it is constructed.
 */
package impl;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class BusyFrameGUI extends JDialog {

	JProgressBar proBar;

	public BusyFrameGUI(JFrame motherFrame) {

		this.setModal(false);
		this.setTitle("Please wait... restarting!");

		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setSize(250, 65);
		this.setLocationRelativeTo(motherFrame);
		this.setResizable(false);

		JPanel pnl = new JPanel();

		pnl.add(new JLabel("Progress..."));

		pnl.add(new JLabel());

		this.add(pnl);

		// Non-modal, so this call returns and the constructor does not block its caller.
		this.setVisible(true);

	}

}
