/*
 * Builds a Swing window for changing the network address and subnet mask of a radarTOUCH
 * measurement device, and gives a menu action that resets the device's network settings over a
 * serial port. The window stacks three panels: the current IP, a new IP, and a new subnet mask,
 * each made of four octet spinners. A Set button reads the spinners into dotted strings, asks for
 * confirmation and opens an EthernetIO to the current address. It then sends the command through a
 * fresh Commands object, checks the device's reply and closes the ports. The ethernetIO and
 * commands fields are replaced on every press. After a confirmed IP change, the Current IP
 * spinners take the new values, so the next operation targets the device at its new address.
 */
package impl;

import impl.com.PortTools;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The frame holds no network connection between presses; each Set action opens its own EthernetIO
 * and closes it before returning.
 */
public class SettingsPanel extends JFrame {

    private JButton btn_SetIP; // Button für das Setzen der Internetadresse
    private JButton btn_SetSNM; // Buton für das Setzen der Subnetzmaske

    private JSpinner spin_IP1_NEW; // Erstes Byte der neuen InetAdresse
    private JSpinner spin_IP2_NEW; // Zweites Byte der neuen InetAdresse
    private JSpinner spin_IP3_NEW; // Drittes Byte der neuen InetAdresse
    private JSpinner spin_IP4_NEW; // Viertes Byte der neuen InetAdresse

    private String inetAdd_NEW; // Inetadresse als String (Neue InetAdresse aus den Spinnern zusammengesetzt

    private JPanel pnl_IP_NEW; // Panel in welches die Spinner eingebettet werden

    private JSpinner spin_SNM1_NEW; // Erstes Byte der neuen Subnetmask
    private JSpinner spin_SNM2_NEW; // Zweites Byte der neuen Subnetmask
    private JSpinner spin_SNM3_NEW; // Drittes Byte der neuen Subnetmask
    private JSpinner spin_SNM4_NEW; // Viertes Byte der neuen Subnetmask

    private String subNetMask_NEW; // gesamte Neue Subnetmask (aus 4 Bytes)

    private JPanel pnl_SNM_NEW; // Panel in welches die Spinner eingebettet werden

    JCheckBox checker; // Checkbox für das erlauben des setzens der Subnetmask

    private JSpinner spin_IP1_OLD; // Erstes Byte der alten InetAdresse
    private JSpinner spin_IP2_OLD; // Zweites Byte der alten InetAdresse
    private JSpinner spin_IP3_OLD; // Drittes Byte der alten InetAdresse
    private JSpinner spin_IP4_OLD; // Viertes Byte der alten InetAdresse

    /**
     * Rebuilt from the Current IP spinners on every press of either Set button, and used as the
     * address that EthernetIO connects to.
     */
    private String inetAdress_OLD; // Alte InetAdresse als String zusammengebaut aus den 4 Byts der Spinner

    private JPanel pnl_IP_OLD; // Panel in welches die Spinner eingebettet werden

    private Commands commands; // Object für das Absetezn von Befehlen verteilt auf die Ports

    private EthernetIO ethernetIO; // EthernetIO der geändert werden soll

    private boolean successReset = false; // Marker für den Erfolgreichen geräteseitigen Reset der Netzwerkeinstellungen

    /**
     * Standard Konstruktor für neue Instanzen
     */
    public SettingsPanel() {

        // JFrame forwards this layout to its content pane, where it forms three equal rows. These
        // rows are filled in the order create() adds the panels; the menu bar sits outside this
        // grid.
        this.setLayout(new GridLayout(3, 1, 5, 5));

        this.setTitle("radarTOUCH IPChanger advanced");
        this.setSize(500, 300);
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);

        // Centers the window on the screen.
        int x = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint().x - this.getWidth() / 2;
        int y = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint().y - this.getHeight() / 2;
        // For example, with a screen centre of (960, 540) and the 500x300 size set above, the
        // top-left corner lands at (710, 390). The size must be set before this step, because
        // getWidth and getHeight are read here.
        this.setLocation(x, y);

        ImageIcon ico =
                        new ImageIcon(this.getClass().getResource(
                                        "/ressources/RadarLogo.jpg"));
        if (ico != null) {
            this.setIconImage(ico.getImage());
        }

        // Components are built before setVisible, so the first paint already shows all three
        // panels and the menu.
        this.create();

        this.setVisible(true);

        int result =
                        JOptionPane
                                        .showConfirmDialog(
                                                        null,
                                                        "You are opening a user interface for changing the IP of the radarTOUCH measurement device!\n"
                                                                        + "Is that what you want to do?",
                                                        "Question", JOptionPane.YES_NO_OPTION);

        // Only an explicit No ends the program. Yes, or closing the dialog (which returns
        // CLOSED_OPTION), leaves the window open.
        if (result == JOptionPane.NO_OPTION) {
            System.exit(0);
        }

    }

    /**
     * Methode für das Erzeugen aller Benötigten komponenten des Programms
     */
    private void create() {
        // Each panel builder adds to the three-row grid, so this call order fixes the
        // top-to-bottom order: current IP, new IP, new subnet mask.
        this.createMenu();
        this.createCURRENTipSettings();
        this.createNEWipSettings();
        this.createNEWSubNetMaskSettings();
    }

    private void createMenu() {
        final JMenuBar menuBar = new JMenuBar();
        JMenu settingsMenu = new JMenu("Options");
        menuBar.add(settingsMenu);

        // Asks for confirmation, lists the serial ports and hands the chosen port to
        // PortTools.resetDeviceIP. No network connection is used for this path.
        AbstractAction resetAction = new AbstractAction("Reset all Network Settings...") {

            @Override
            public void actionPerformed(ActionEvent arg0) {

                int result =
                                JOptionPane.showConfirmDialog(null,
                                                "Do you really want to reset\n"
                                                                + "all Network Settings in the  \n"
                                                                + " Measurement Device?",
                                                "Reset all Network Settings?",
                                                JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {

                    PortTools portTools = new PortTools();

                    ArrayList<String> serPorts = PortTools.listSerPorts();

                    // With no ports found, an error dialog is shown instead of the selection list,
                    // and nothing is sent.
                    if (serPorts.size() >= 1) {
                        // showInputDialog takes its choices as an array, so the port names are
                        // copied over in list order.
                        String[] serPortArray = new String[serPorts.size()];

                        for (int i = 0; i < serPorts.size(); i++) {
                            serPortArray[i] = serPorts.get(i);
                        }

                        String selectedPort =
                                        (String) JOptionPane.showInputDialog(null,
                                                        "Choose Serial Port: \n", "Available Ports",
                                                        JOptionPane.PLAIN_MESSAGE, null,
                                                        serPortArray, 0);

                        // showInputDialog returns null when the user cancels, and the empty-string
                        // check also skips a blank choice, so no reset is sent in either case.
                        if (selectedPort != null && selectedPort.length() > 0) {
                            System.out.println(selectedPort);
                            portTools.resetDeviceIP(selectedPort, null);
                        }

                    } else {
                        JOptionPane.showMessageDialog(null, "No valid Com Ports could be found!",
                                        "Error", JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        };
        settingsMenu.add(resetAction);
        this.setJMenuBar(menuBar);
    }

    /**
     * Methode für das erzeugen des Panels, welches die aktuelle Internetadresse zeigt
     */
    private void createCURRENTipSettings() {
        this.pnl_IP_OLD = new JPanel();
        this.pnl_IP_OLD.setBorder(BorderFactory.createTitledBorder("Current IP"));
        // Two rows of four cells: the spinners fill the top row and four empty labels fill the
        // bottom. This keeps the spinner height equal to that of the other panels, whose bottom
        // rows hold a button.
        this.pnl_IP_OLD.setLayout(new GridLayout(2, 4, 5, 5));

        this.spin_IP1_OLD = new JSpinner(new SpinnerNumberModel(192, 0, 255, 1));
        this.spin_IP2_OLD = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        this.spin_IP3_OLD = new JSpinner(new SpinnerNumberModel(60, 0, 255, 1));
        this.spin_IP4_OLD = new JSpinner(new SpinnerNumberModel(3, 0, 255, 1));

        this.pnl_IP_OLD.add(this.spin_IP1_OLD);
        this.pnl_IP_OLD.add(this.spin_IP2_OLD);
        this.pnl_IP_OLD.add(this.spin_IP3_OLD);
        this.pnl_IP_OLD.add(this.spin_IP4_OLD);
        this.pnl_IP_OLD.add(new JLabel());
        this.pnl_IP_OLD.add(new JLabel());
        this.pnl_IP_OLD.add(new JLabel());
        this.pnl_IP_OLD.add(new JLabel());

        this.add(this.pnl_IP_OLD);
    }

    /**
     * Methode für das erzeugen des Panels, welches zweigt über welche neue Internetadresse das Gerät angesprochen werden soll
     */
    private void createNEWipSettings() {
        this.btn_SetIP = new JButton("Set IP");
        this.btn_SetIP.setPreferredSize(new Dimension(80, 30));
        this.btn_SetIP.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SettingsPanel.this.setIP_Pressed();
            }
        });
        this.pnl_IP_NEW = new JPanel();
        this.pnl_IP_NEW.setBorder(BorderFactory.createTitledBorder("New IP"));
        this.pnl_IP_NEW.setLayout(new GridLayout(2, 4, 5, 5));

        this.spin_IP1_NEW = new JSpinner(new SpinnerNumberModel(192, 0, 255, 1));
        this.spin_IP2_NEW = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        this.spin_IP3_NEW = new JSpinner(new SpinnerNumberModel(60, 0, 255, 1));
        this.spin_IP4_NEW = new JSpinner(new SpinnerNumberModel(3, 0, 255, 1));

        this.pnl_IP_NEW.add(this.spin_IP1_NEW);
        this.pnl_IP_NEW.add(this.spin_IP2_NEW);
        this.pnl_IP_NEW.add(this.spin_IP3_NEW);
        this.pnl_IP_NEW.add(this.spin_IP4_NEW);
        // As the fifth component, the button takes the first cell of the second grid row, under
        // the first octet.
        this.pnl_IP_NEW.add(this.btn_SetIP);
        this.pnl_IP_NEW.add(new JLabel());
        this.pnl_IP_NEW.add(new JLabel());
        this.pnl_IP_NEW.add(new JLabel());

        this.add(this.pnl_IP_NEW);
    }

    /**
     * Methode für das erzeugen des Panels, welches zeigt mit welcher neuen Subnetmask das Gerät angesprochen werden soll
     */
    private void createNEWSubNetMaskSettings() {
        this.btn_SetSNM = new JButton("Set SNM");
        this.btn_SetSNM.setPreferredSize(new Dimension(80, 30));
        this.btn_SetSNM.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SettingsPanel.this.setSNM_Pressed();
            }
        });
        this.pnl_SNM_NEW = new JPanel();
        this.pnl_SNM_NEW.setBorder(BorderFactory.createTitledBorder("New Subnetmask"));
        this.pnl_SNM_NEW.setLayout(new GridLayout(2, 4, 5, 5));

        // Each of the first three octets defaults to 255, giving a default mask of 255.255.255.0.
        this.spin_SNM1_NEW = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        this.spin_SNM2_NEW = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        this.spin_SNM3_NEW = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        // Minimum and maximum are both 0, so the last octet of the mask can only ever be 0.
        this.spin_SNM4_NEW = new JSpinner(new SpinnerNumberModel(0, 0, 0, 0));

        // The mask controls start disabled and become usable only after the Enable checkbox is
        // ticked.
        this.spin_SNM1_NEW.setEnabled(false);
        this.spin_SNM2_NEW.setEnabled(false);
        this.spin_SNM3_NEW.setEnabled(false);
        this.spin_SNM4_NEW.setEnabled(false);
        this.btn_SetSNM.setEnabled(false);

        this.checker = new JCheckBox("Enable");
        this.checker.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // All four spinners and the Set SNM button are switched together, so they always
                // share the checkbox state.
                if (SettingsPanel.this.checker.isSelected()) {
                    SettingsPanel.this.spin_SNM1_NEW.setEnabled(true);
                    SettingsPanel.this.spin_SNM2_NEW.setEnabled(true);
                    SettingsPanel.this.spin_SNM3_NEW.setEnabled(true);
                    SettingsPanel.this.spin_SNM4_NEW.setEnabled(true);
                    SettingsPanel.this.btn_SetSNM.setEnabled(true);
                } else {
                    SettingsPanel.this.spin_SNM1_NEW.setEnabled(false);
                    SettingsPanel.this.spin_SNM2_NEW.setEnabled(false);
                    SettingsPanel.this.spin_SNM3_NEW.setEnabled(false);
                    SettingsPanel.this.spin_SNM4_NEW.setEnabled(false);
                    SettingsPanel.this.btn_SetSNM.setEnabled(false);
                }
            }
        });

        this.pnl_SNM_NEW.add(this.spin_SNM1_NEW);
        this.pnl_SNM_NEW.add(this.spin_SNM2_NEW);
        this.pnl_SNM_NEW.add(this.spin_SNM3_NEW);
        this.pnl_SNM_NEW.add(this.spin_SNM4_NEW);
        this.pnl_SNM_NEW.add(this.btn_SetSNM);
        this.pnl_SNM_NEW.add(new JLabel());
        this.pnl_SNM_NEW.add(new JLabel());
        // The checkbox fills the last cell of the bottom row, so it stays clickable while the
        // controls to its left are disabled.
        this.pnl_SNM_NEW.add(this.checker);

        this.add(this.pnl_SNM_NEW);
    }

    /**
     * Methode welche nach dem Druck der Button zum setzen der SNM aufgerufen wird
     */
    private void setSNM_Pressed() {
        // The mask is sent to the device at the address in the Current IP panel, so that panel
        // must match the device's present address.
        this.inetAdress_OLD =
                        this.spin_IP1_OLD.getValue() + "." + this.spin_IP2_OLD.getValue() + "."
                                        + this.spin_IP3_OLD.getValue() + "."
                                        + this.spin_IP4_OLD.getValue();

        this.subNetMask_NEW =
                        this.spin_SNM1_NEW.getValue() + "." + this.spin_SNM2_NEW.getValue() + "."
                                        + this.spin_SNM3_NEW.getValue() + "."
                                        + this.spin_SNM4_NEW.getValue();

        System.out.println("Getting ready for setting new Subnetmask... " + this.subNetMask_NEW);

        int result =
                        JOptionPane.showConfirmDialog(null, "Do you really want to set\n"
                                        + "the new Subnetmask \n" + this.subNetMask_NEW
                                        + " @IP " + this.inetAdress_OLD + " ?",
                                        "New Subnetmask?", JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {

            // Cleared first so that a failed connection leaves null here and the null check below
            // skips sending. Without this, a connection from an earlier press could be used.
            this.ethernetIO = null;

            System.out.println("Connecting to new InetAdd " + this.inetAdress_OLD);
            try {
                this.ethernetIO = new EthernetIO(this.inetAdress_OLD);
            } catch (UnknownHostException e) {
                JOptionPane.showMessageDialog(null, "Error while connecting to the device\n"
                                + "Check Network Connections\n" + "[" + e.getMessage() + "]",
                                "Error", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Error while connecting to the device\n"
                                + "Check Network Connections\n" + "[" + e.getMessage() + "]",
                                "Error", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }
            if (this.ethernetIO != null) {
                // A new Commands is bound to this connection on each press; the previous one is
                // dropped.
                this.commands = new Commands(this.ethernetIO);

                System.out.println("Setting new SNM " + this.subNetMask_NEW);
                this.commands.setSNM(this.subNetMask_NEW);
                // The reply is read while the ports are still open; closePorts runs only after
                // checkAnswerSNM returns.
                this.checkAnswerSNM();

                System.out.println("Closing old ports");
                this.ethernetIO.closePorts();
            }

        }

    }

    /**
     * Methode welche nach dem Druck der Button zum setzen der IP aufgerufen wird
     */
    private void setIP_Pressed() {
        this.inetAdd_NEW = this.spin_IP1_NEW.getValue() + "." + this.spin_IP2_NEW.getValue() + "."
                        + this.spin_IP3_NEW.getValue() + "." + this.spin_IP4_NEW.getValue();

        this.inetAdress_OLD =
                        this.spin_IP1_OLD.getValue() + "." + this.spin_IP2_OLD.getValue() + "."
                                        + this.spin_IP3_OLD.getValue() + "."
                                        + this.spin_IP4_OLD.getValue();

        System.out.println(this.inetAdress_OLD + " / " + this.inetAdd_NEW);

        if (this.inetAdd_NEW.equals(this.inetAdress_OLD)) {

            JOptionPane.showMessageDialog(null, "Old and new address are equal\n"
                            + this.inetAdress_OLD + " == " + this.inetAdd_NEW + "\n"
                            + "Nothing was set!", "Error", JOptionPane.ERROR_MESSAGE);

        } else {

            int result =
                            JOptionPane.showConfirmDialog(null, "Do you really want to set\n" + "["
                                            + this.inetAdress_OLD + "]\n"
                                            + "to the new IP address\n" + "[" + this.inetAdd_NEW
                                            + "] ?", "New IP address?", JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {

                this.ethernetIO = null;

                try {
                    // The device is contacted at its current address, because it only answers on
                    // the new one after it has been reconfigured.
                    this.ethernetIO = new EthernetIO(this.inetAdress_OLD);
                } catch (UnknownHostException e) {
                    JOptionPane.showMessageDialog(null, "Error while connecting to the device\n"
                                    + "Check Network Connections\n" + "[" + e.getMessage() + "]",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(null, "Error while connecting to the device\n"
                                    + "Check Network Connections\n" + "[" + e.getMessage() + "]",
                                    "Error", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                }
                if (this.ethernetIO != null) {
                    this.commands = new Commands(this.ethernetIO);

                    System.out.println("Setting new IP " + this.inetAdd_NEW);
                    this.commands.setIP(this.inetAdd_NEW);
                    try {
                        // This runs on the Swing event thread (called from a button listener), so
                        // the window neither repaints nor reacts during the half-second wait
                        // before the reply is read.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    this.checkAnswerIP();

                    System.out.println("Closing old ports");
                    // The ports close after checkAnswerIP has read the reply and started the
                    // progress worker. The worker's countdown continues after the connection is
                    // closed.
                    this.ethernetIO.closePorts();
                }
            }
        }
    }

    /**
     * Reads the device's reply to the IP command, builds the final message and shows it through a
     * progress bar worker. Only a reply equal to Commands.SP_IP_ANSWER counts as success.
     */
    private void checkAnswerIP() {
        String antwort = this.commands.readAnswerIP();
        String msg4dialog;

        if (antwort.equals(Commands.SP_IP_ANSWER)) {
            this.spin_IP1_OLD.setValue(this.spin_IP1_NEW.getValue());
            this.spin_IP2_OLD.setValue(this.spin_IP2_NEW.getValue());
            this.spin_IP3_OLD.setValue(this.spin_IP3_NEW.getValue());
            this.spin_IP4_OLD.setValue(this.spin_IP4_NEW.getValue());

            msg4dialog =
                            "New IP [" + this.inetAdd_NEW + "] succesfully set!"
                                            + "\nAnswer from Device: " + antwort
                                            + "\nPlease restart the device by unplugging the power supply!";
        } else {
            msg4dialog = "ERROR: New IP NOT succesfully set!\n" + "Check your network connection";
        }

        // WorkerSimple moves this bar from 0 to 100 with a 150 ms pause per step, about 15 seconds
        // for 101 steps. It then shows msg4dialog, so the result appears only after the bar is
        // full.
        ProgBarGUIsimple progBar = new ProgBarGUIsimple(15000, null, "Setting IP");

        // done() runs on the event thread after doInBackground returns. Because the message dialog
        // blocks inside doInBackground, the bar is disposed only once the user has closed that
        // dialog.
        WorkerSimple worker = new WorkerSimple(progBar, msg4dialog) {
            @Override
            public void done() {
                progBar.dispose();

            }
        };
        // execute starts the worker on a background thread and returns at once, so the calling set
        // method goes on to close the ports.
        worker.execute();
    }

    /**
     * Works like checkAnswerIP but compares against Commands.SP_SNM_ANSWER. On success no spinners
     * change, because a mask change leaves the device address the same.
     */
    private void checkAnswerSNM() {
        String antwort = this.commands.readAnswerSNM();
        String msg4dialog;

        if (antwort.equals(Commands.SP_SNM_ANSWER)) {
            msg4dialog =
                            "New Subnetmask [" + this.subNetMask_NEW + "] succesfully set!"
                                            + "\nAnswer from Device: " + antwort + "\n"
                                            + "Please restart the device by unplugging the power supply!";
        } else {
            msg4dialog =
                            "ERROR: New Subnetmask NOT succesfully set!\n"
                                            + "Check your network connection";
        }

        // The same 15-second fill and final message as for the IP change, but with its own title.
        ProgBarGUIsimple progBar = new ProgBarGUIsimple(15000, null, "Setting Subnetmask");

        WorkerSimple worker = new WorkerSimple(progBar, msg4dialog) {
            @Override
            public void done() {
                progBar.dispose();

            }
        };
        worker.execute();
    }

    /**
     * Methode für das schließen des Programms.
     */
    private void exitAndClose() {
        this.ethernetIO.closePorts();
        System.exit(0);

    }
}
