package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import device.DeviceStandIn;
import impl.com.PortTools;

/** The window's jobs, clicked through as a user would, against the device stand-in on loopback. */
public class SettingsPanelTest {

    private static SettingsPanel window;
    private static List<JSpinner> spinners; // Current IP 0-3, New IP 4-7, New Subnetmask 8-11

    private DeviceStandIn device;
    private Process socat;

    @BeforeClass
    public static void open() throws Exception {
        window = Ui.openWindow();
        spinners = Ui.all(window.getContentPane(), JSpinner.class);
    }

    @After
    public void stopDevice() throws Exception {
        if (device != null) {
            device.close();
        }
        if (socat != null) {
            socat.destroy();
            socat.waitFor();
        }
    }

    @Test
    public void setIpSendsTheNewAddressAndMakesItCurrent() throws Exception {
        device = new DeviceStandIn("127.0.0.1");
        type(0, 127, 0, 0, 1);
        type(4, 127, 0, 0, 2);
        Ui.click(Ui.button(window, "Set IP"));
        Ui.answer("to the new IP address", JOptionPane.YES_OPTION);
        Ui.answer("succesfully set", JOptionPane.OK_OPTION);
        assertEquals("127.0.0.2", device.ip);
        assertEquals(List.of(127, 0, 0, 2), values(0));
    }

    @Test
    public void setIpRefusesEqualAddressesAndReportsAMissingDevice() throws Exception {
        type(0, 127, 0, 0, 9);
        type(4, 127, 0, 0, 9);
        Ui.click(Ui.button(window, "Set IP"));
        Ui.answer("Nothing was set!", JOptionPane.OK_OPTION);

        type(4, 127, 0, 0, 10);
        Ui.click(Ui.button(window, "Set IP"));
        Ui.answer("to the new IP address", JOptionPane.YES_OPTION);
        Ui.answer("Error while connecting to the device", JOptionPane.OK_OPTION);
        assertEquals(List.of(127, 0, 0, 9), values(0));
    }

    @Test
    public void setSnmIsEnabledByTheBoxAndSendsTheMask() throws Exception {
        device = new DeviceStandIn("127.0.0.1");
        type(0, 127, 0, 0, 1);
        AbstractButton setSnm = Ui.button(window, "Set SNM");
        AbstractButton enable = Ui.button(window, "Enable");
        assertFalse(setSnm.isEnabled() || spinners.get(8).isEnabled());
        SwingUtilities.invokeAndWait(enable::doClick);
        assertTrue(setSnm.isEnabled() && spinners.get(8).isEnabled());

        type(8, 255, 255, 128, 0);
        Ui.click(setSnm);
        Ui.answer("the new Subnetmask", JOptionPane.YES_OPTION);
        Ui.answer("succesfully set", JOptionPane.OK_OPTION);
        assertEquals("255.255.128.0", device.snm);
        SwingUtilities.invokeAndWait(enable::doClick);
        assertFalse(setSnm.isEnabled() || spinners.get(8).isEnabled());
    }

    @Test
    public void resetOverTheSerialPortSetsTheDefaults() throws Exception {
        String[] ends = ptyPair();
        device = new DeviceStandIn("127.0.0.1");
        device.serveSerial(ends[1]);
        assertTrue(PortTools.listSerPorts().contains(ends[0]));

        reset(ends[0]);
        Ui.answer("Success, all parameter are reset", JOptionPane.OK_OPTION);
        assertEquals("192.168.60.3", device.ip);
        assertEquals("255.255.255.0", device.snm);
    }

    @Test
    public void resetFailsWhenTheDeviceAnswersTooLongOrNotAtAll() throws Exception {
        String[] ends = ptyPair();
        new Thread(() -> {
            try (FileInputStream in = new FileInputStream(ends[1]); FileOutputStream out = new FileOutputStream(ends[1])) {
                while (in.read() != 0x03) {
                }
                out.write("\u0002SP IP NACK\u0003".getBytes());
                while (in.read() != -1) {
                }
            } catch (IOException e) {
                // the pty pair is gone
            }
        }).start();

        reset(ends[0]);
        Ui.answer("Something went wrong", JOptionPane.OK_OPTION);
    }

    /** Starts a socat pty pair; returns the program's end, made the only serial port, and the device's end. */
    private String[] ptyPair() throws Exception {
        Path tty = Files.createTempDirectory("tty");
        tty.toFile().deleteOnExit();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty.resolve("device"),
                        "pty,raw,echo=0,link=" + tty.resolve("program")).inheritIO().start();
        while (!Files.exists(tty.resolve("device")) || !Files.exists(tty.resolve("program"))) {
            Thread.sleep(100);
        }
        String port = tty.resolve("program").toRealPath().toString();
        System.setProperty("gnu.io.rxtx.SerialPorts", port);
        return new String[] { port, tty.resolve("device").toRealPath().toString() };
    }

    private static void reset(String port) throws Exception {
        SwingUtilities.invokeLater(() -> window.getJMenuBar().getMenu(0).getItem(0).doClick());
        Ui.answer("Do you really want to reset", JOptionPane.YES_OPTION);
        Ui.answer("Choose Serial Port", port, JOptionPane.OK_OPTION);
    }

    private static void type(int first, int... octets) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < octets.length; i++) {
                spinners.get(first + i).setValue(octets[i]);
            }
        });
    }

    private static List<Object> values(int first) {
        return List.of(spinners.get(first).getValue(), spinners.get(first + 1).getValue(),
                        spinners.get(first + 2).getValue(), spinners.get(first + 3).getValue());
    }
}
