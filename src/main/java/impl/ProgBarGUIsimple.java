package impl;

import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Dieser Fenster wird angezeigt, wenn etwas länger dauert
 */
public class ProgBarGUIsimple extends JDialog {

	JProgressBar proBar;
	JPanel pnlInfos;
	

	final JDialog dialog = this;

	/**
	 * Default
	 * 
	 * @param timeMSEC
	 *            wird nicht verwendet
	 * @param motherFrame
	 * @param title
	 */
	public ProgBarGUIsimple(int timeMSEC, JFrame motherFrame, String title) {

		// Modal, so setVisible blocks; it is called later on the event thread at the end so the
		// constructor returns.
		this.setModal(true);
		this.setTitle(title);

		// The window button does nothing; the dialog must be hidden or disposed from code.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setSize(250, 100);
		this.setLocationRelativeTo(motherFrame);
		this.setResizable(false);

		// Grid
		JPanel pnl_main = new JPanel();
		pnl_main.setLayout(new GridLayout(1, 1, 5, 5));

		JPanel pnl_ProgBar = new JPanel();

		// Values set through getProBar are read against the range 0..100.
		proBar = new JProgressBar(0, 100);

		pnl_ProgBar.add(new JLabel("Progress..."));

		pnl_ProgBar.add(proBar);

		// add panels
		pnl_main.add(pnl_ProgBar);

		this.add(pnl_main);

		// modaler Dialog auf dem Event-Thread anzeigen, damit der Konstruktor zurueckkehrt; ein
		// spaeteres dispose wird erst danach ausgefuehrt und schliesst ihn
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				dialog.setVisible(true);
			}
		});

	}

	/**
	 * Diese Methode macht nichts; die einfache Variante hat kein Textfeld
	 * 
	 * @param info
	 */
	public void updateInfo(String info) {


	}

	public JProgressBar getProBar() {
		return proBar;
	}
}
