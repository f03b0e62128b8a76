package impl;

import javax.swing.SwingWorker;

/**
 * WorkerThread für eine Progressbar. doInBackground() führt keine Arbeit aus.
 */
public class WorkerForProgBar extends SwingWorker<Integer, Integer> {

    /** ProgressBar welche den Fortschritt anzeigt */
    ProgBarGUI progBarGUI;

    /**
     * Standard Konstruktor welchem die entsprechende ProgessBar übergeben wird
     * 
     * @param progressBarGUI
     *            ProgressBar welche den Forschritt anzeigt
     */
    public WorkerForProgBar(ProgBarGUI progressBarGUI) {
        this.progBarGUI = progressBarGUI;
    }

    public ProgBarGUI getProgBarGUI() {
        return this.progBarGUI;
    }

    public void setProgBarGUI(ProgBarGUI progBarGUI) {
        this.progBarGUI = progBarGUI;
    }

    @Override
    protected Integer doInBackground() throws Exception {
        return null;
    }

}
