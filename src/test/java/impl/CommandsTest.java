/*
 * Drives Commands over EthernetIO against three kinds of peer on port DeviceStandIn.PORT. The
 * first is a listener that closes without answering, the second a DeviceStandIn holding known
 * values, and the third a socket whose input is swapped for a stream that ends in an IOException.
 * Each test binds its own loopback address, so no two listeners share an address and port.
 */
package impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import device.DeviceStandIn;

public class CommandsTest {

    /**
     * The 10-second timeout turns a blocked accept or read into a test failure rather than a hang.
     */
    @Test(timeout = 10_000)
    public void answersAreNotAcknowledgedWhenTheDeviceClosesWithoutOne() throws Exception {
        try (ServerSocket silent = new ServerSocket(DeviceStandIn.PORT, 50, InetAddress.getByName("127.0.0.5"))) {
            // Accepts two connections, one for each EthernetIO opened below. It reads one byte so
            // that the close comes only after the command has begun to arrive, and then closes
            // without sending an answer.
            Thread closer = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket peer = silent.accept();
                        peer.getInputStream().read();
                        peer.close();
                    }
                } catch (Exception e) {
                    // Rethrowing ends only this thread; the assertions run on the test thread.
                    throw new RuntimeException(e);
                }
            });
            closer.start();

            EthernetIO ip = new EthernetIO("127.0.0.5");
            Commands commands = new Commands(ip);
            commands.setIP("127.0.0.6");
            assertNotEquals(Commands.SP_IP_ANSWER, commands.readAnswerIP());
            ip.closePorts();

            EthernetIO snm = new EthernetIO("127.0.0.5");
            commands = new Commands(snm);
            commands.setSNM("255.255.0.0");
            assertNotEquals(Commands.SP_SNM_ANSWER, commands.readAnswerSNM());
            snm.closePorts();
        }
    }

    @Test(timeout = 10_000)
    public void getIpSnmAndMacReturnWhatTheDeviceHolds() throws Exception {
        DeviceStandIn device = new DeviceStandIn("127.0.0.1");
        try {
            device.ip = "10.1.2.3";
            device.snm = "255.255.0.0";
            EthernetIO ethernetIO = new EthernetIO("127.0.0.1");
            Commands commands = new Commands(ethernetIO);
            assertEquals("10.1.2.3", commands.getIP());
            assertEquals("255.255.0.0", commands.getSNM());
            // The MAC is the DeviceStandIn default, sent as it is held.
            assertEquals("0011223344AB", commands.getMAC());
            ethernetIO.closePorts();
        } finally {
            device.close();
        }
    }

    @Test(timeout = 10_000)
    public void readsEndWhenTheConnectionFails() throws Exception {
        // This listener never accepts, yet the connection completes through the backlog; the
        // replies are read only from the swapped input stream.
        try (ServerSocket peer = new ServerSocket(DeviceStandIn.PORT, 50, InetAddress.getByName("127.0.0.7"))) {
            EthernetIO ethernetIO = new EthernetIO("127.0.0.7");
            Commands commands = new Commands(ethernetIO);
            // Swapping inStream makes each reply a fixed text followed by a read that throws, like
            // a reset connection.
            ethernetIO.inStream = failingAfter("");
            assertEquals("", commands.getMAC());
            // The text read before the failure is used: from GP MAC 01, getMAC yields 01.
            ethernetIO.inStream = failingAfter("GP MAC 01");
            assertEquals("01", commands.getMAC());
            ethernetIO.inStream = failingAfter("");
            // For the mask and address, the missing or short hex ends in NumberFormatException,
            // not an IOException; c0a8 below holds only two octets.
            assertThrows(NumberFormatException.class, commands::getSNM);
            ethernetIO.inStream = failingAfter("GP IP c0a8");
            assertThrows(NumberFormatException.class, commands::getIP);
            ethernetIO.closePorts();
        }
    }

    /** Gives the text, then fails on every read as a reset connection does. */
    private static InputStream failingAfter(String text) {
        // SequenceInputStream serves the text's bytes first, then moves to the second stream,
        // whose every read throws.
        return new SequenceInputStream(new ByteArrayInputStream(text.getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        });
    }
}
