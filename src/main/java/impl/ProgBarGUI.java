package impl;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Dieser Fenster wird angezeigt, wenn etwas länger dauert
 */
public class ProgBarGUI extends JDialog {

	JProgressBar proBar;
	JPanel pnlInfos;
	private static String TITLE = "Resetting Network Parameter!";

	final JDialog dialog = this;

	JTextArea textArea;
	JScrollPane scrollPane;

	/**
	 * Default
	 * 
	 * @param timeMSEC
	 *            wird nicht verwendet
	 * @param motherFrame
	 */
	public ProgBarGUI(int timeMSEC, JFrame motherFrame) {

		// Modal, so setVisible blocks until the dialog is hidden. That is why it is shown later on
		// the event thread, at the end.
		this.setModal(true);
		this.setTitle(TITLE);

		// The window button does nothing; the dialog must be hidden or disposed from code.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setSize(480, 150);
		this.setLocationRelativeTo(motherFrame);
		this.setResizable(false);

		// Grid
		JPanel pnl_main = new JPanel();
		pnl_main.setLayout(new GridLayout(1, 2, 5, 5));

		JPanel pnl_ProgBar = new JPanel();

		// Values set through getProBar are read against the range 0..100.
		proBar = new JProgressBar(0, 100);

		pnl_ProgBar.add(new JLabel("Progress..."));

		pnl_ProgBar.add(proBar);

		textArea = new JTextArea(2, 20);

		scrollPane = new JScrollPane();
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		scrollPane.setViewportView(textArea);

		pnlInfos = new JPanel();
		pnlInfos.setLayout(new GridLayout(1, 1, 5, 5));

		pnlInfos.setBorder(BorderFactory.createTitledBorder("Status"));

		textArea.setText("Start");

		pnlInfos.add(scrollPane);

		// add panels
		pnl_main.add(pnl_ProgBar);
		pnl_main.add(pnlInfos);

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
	 * Diese Methode gibt den Wert in das Textfeld der Progressbar GUI aus
	 * 
	 * @param info
	 */
	public void updateInfo(String info) {

		// Each entry goes on its own line after the initial "Start".
		textArea.append("\n");
		textArea.append(info);

		// Moving the caret to the end scrolls the newest line into view.
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}

	public JProgressBar getProBar() {
		return proBar;
	}
}
