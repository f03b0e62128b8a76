package impl;

import java.io.IOException;
import java.net.ServerSocket;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Entry point. It loads the native serial library, prevents a second start and opens the main
 * window.
 */
public class Starter {

    static EthernetIO ethernetIO = null; // EthernetIO in welches die gerätedaten gesammelt werden

    static Commands commands; // Object für das Senden von Kommandos an Ethernet bzw. seriellen Port

    static ServerSocket startLock; // belegter Port, referenziert solange das Programm laeuft

    /**
     * Einstiegspunkt der Klasse, welcher bei start des Programms aufgerufen wird
     * 
     * @param args
     *            keine Argumente
     */
    public static void main(String[] args) {
        System.out.println("Loading library");
        // This runs outside the try block, so if the library cannot be loaded the program ends
        // with an error before any window appears.
        System.loadLibrary("rxtxSerial");
        try {

            // Must run before any Swing component is created, so that all components use the
            // system look and feel.
            changeLookAndFeel();

            // belegter Port verhindert einen zweiten Programmstart
            startLock = new ServerSocket(65433);
            // Only reached if the port could be bound. If the bind fails, the catch shows the
            // "started twice" error instead.
            new SettingsPanel();

        } catch (IOException e) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(null, "Can not be started twice  (" + e.getMessage()
                            + " )", "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Methode für das Ändern des Look and Feel Stils. Hier wird das Layouteins gestellt welches dem des Betriebssystems entspricht
     */
    private static void changeLookAndFeel() {
        // Any failure is only logged, and the default look and feel stays in place.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e1) {
            System.out.println("Fehler bei Aenderung des Look and Feel " + e1.getMessage());
        } catch (InstantiationException e1) {
            System.out.println("Fehler bei Aenderung des Look and Feel " + e1.getMessage());
        } catch (IllegalAccessException e1) {
            System.out.println("Fehler bei Aenderung des Look and Feel " + e1.getMessage());
        } catch (UnsupportedLookAndFeelException e1) {
            System.out.println("Fehler bei Aenderung des Look and Feel " + e1.getMessage());
        }
    }
}
