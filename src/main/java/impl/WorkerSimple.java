package impl;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Animates a progress bar for a fixed time and then shows a result message. It performs no device
 * communication itself.
 */
public class WorkerSimple extends SwingWorker<Integer, Integer> {

    ProgBarGUIsimple progBarGUI; // ProgressBar Komponente welche die animierte Progressbar enthält

    String msg4dialog; // Message welche in der Konfirmationsmessagebox angezeigt wird

    String portName; // Name eines seriellen Ports

    /**
     * Standard Konstruktor welchem die entsprechende ProgessBar übergeben wird
     * 
     * @param progressBarGUI
     *            ProgressBar welche den Forschritt anzeigt
     */
    public WorkerSimple(ProgBarGUIsimple progressBarGUI, String msg4dialog) {
        this.progBarGUI = progressBarGUI;
        this.msg4dialog = msg4dialog;
    }

    /**
     * Methode, welche im Worker-Thread ausgeführt wird. Füllt die Progressbar schrittweise von 0 bis 100 und zeigt
     * anschließend die Meldung an.
     * 
     * @return immer null
     */
    @Override
    protected Integer doInBackground() throws Exception {
        System.out.println("Worker calls doInBackground()");

        // 101 steps at 150 ms each take about 101 x 150 = 15150 ms. An interruption is only logged
        // and the loop continues.
        for (int i = 0; i <= 100; i++) {

            this.progBarGUI.proBar.setValue(i);

            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // This dialog blocks the worker thread until it is dismissed, so done() runs only after
        // the user closes it.
        JOptionPane.showMessageDialog(null, this.msg4dialog, "Done",
                        JOptionPane.INFORMATION_MESSAGE);

        return null;
    }

}
