/*
 * Stand-in for the measurement device, not the device itself. It speaks the frame protocol that the
 * program implies (0x02, ASCII command, 0x03, both ways) on TCP port 9008 and, given a path, on the
 * device end of a socat pty pair. It keeps the address, mask and MAC it holds, answers from them and
 * prints each command with its state after it. Like the device after its restart, it moves its
 * listener to a newly set address when that address is a loopback one.
 *
 * Run: java stubs/device/DeviceStandIn.java [listen address, default 127.0.0.1] [pty path]
 */
package device;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn {

    public static final int PORT = 9008;

    public volatile String ip;
    public volatile String snm = "255.255.255.0";
    public volatile String mac = "0011223344AB";

    private volatile ServerSocket server;

    /** Listens on the given address, which is also the address the stand-in holds at first. */
    public DeviceStandIn(String address) throws IOException {
        ip = address;
        server = new ServerSocket(PORT, 50, InetAddress.getByName(address));
        start(this::acceptLoop);
        System.out.println("device stand-in on " + address + ":" + PORT);
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn device = new DeviceStandIn(args.length > 0 ? args[0] : "127.0.0.1");
        if (args.length > 1) {
            device.serveSerial(args[1]);
        }
        Thread.currentThread().join();
    }

    /** Serves the protocol on a serial line, here the device end of a pty pair. */
    public void serveSerial(String path) {
        start(() -> {
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(path)) {
                System.out.println("device stand-in on serial " + path);
                serve(in, out);
            } catch (IOException e) {
                System.out.println("serial " + path + " ended: " + e.getMessage());
            }
        });
    }

    public void close() throws IOException {
        ServerSocket s = server;
        server = null;
        s.close();
    }

    private void acceptLoop() {
        ServerSocket s;
        while ((s = server) != null) {
            try {
                Socket client = s.accept();
                start(() -> {
                    try (client) {
                        serve(client.getInputStream(), client.getOutputStream());
                    } catch (IOException e) {
                        System.out.println("connection ended: " + e.getMessage());
                    }
                });
            } catch (IOException e) {
                if (s == server) {
                    return;
                }
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder command = null;
        int b;
        while ((b = in.read()) != -1) {
            if (b == 0x02) {
                command = new StringBuilder();
            } else if (b == 0x03 && command != null) {
                out.write(0x02);
                out.write(answer(command.toString()).getBytes(StandardCharsets.US_ASCII));
                out.write(0x03);
                out.flush();
                command = null;
            } else if (command != null) {
                command.append((char) b);
            }
        }
    }

    private synchronized String answer(String command) {
        String answer;
        if (command.startsWith("SP IP ")) {
            ip = command.substring(6);
            answer = "SP IP ACK";
            moveListener();
        } else if (command.startsWith("SP SNM ")) {
            snm = command.substring(7);
            answer = "SP SNM ACK";
        } else if (command.equals("GP IP")) {
            answer = "GP IP " + hex(ip);
        } else if (command.equals("GP SNM")) {
            answer = "GP SNM " + hex(snm);
        } else if (command.equals("GP MAC")) {
            answer = "GP MAC " + mac;
        } else {
            answer = "NAK";
        }
        System.out.println("got [" + command + "] answered [" + answer + "] state: ip=" + ip + " snm=" + snm
                        + " mac=" + mac);
        return answer;
    }

    private void moveListener() {
        ServerSocket old = server;
        try {
            InetAddress address = InetAddress.getByName(ip);
            if (old != null && address.isLoopbackAddress() && !address.equals(old.getInetAddress())) {
                server = new ServerSocket(PORT, 50, address);
                old.close();
                System.out.println("device stand-in now on " + ip + ":" + PORT);
            }
        } catch (IOException e) {
            System.out.println("listener not moved to " + ip + ": " + e.getMessage());
        }
    }

    /** Two hex digits per octet, as the device reports an address: 192.168.60.3 -> c0a83c03. */
    private static String hex(String address) {
        StringBuilder hex = new StringBuilder();
        for (String octet : address.split("\\.")) {
            hex.append(String.format("%02x", Integer.parseInt(octet)));
        }
        return hex.toString();
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }
}
