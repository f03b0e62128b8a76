package impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.PipedWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class EthernetIO extends PipedWriter implements Runnable {

	// Eingangsparameter
	// IP
	private String ipAdress;

	// Socket -> zum aufbauen der Verbindung
	private Socket socket = null;

	/**
	 * Public because Commands reads this stream directly. Those reads and readFromPort consume
	 * from the same stream.
	 */
	public InputStream inStream = null;
	public OutputStream outStream = null;
	private PipedOutputStream pos;

	private int speicher = 0;

	// IP Adresse uebergeben
	public EthernetIO(String ipAdress) throws UnknownHostException, IOException {

		this.ipAdress = ipAdress;

		pos = new PipedOutputStream();

		// Port oeffnen und Streams holen
		openSocket();

	}

	@Override
	public void run() {
	}

	/**
	 * Diese Methode wird zu start aufgerufen und oeffnet den Port mit der
	 * uebergebenen IP
	 */
	private void openSocket() throws IOException, UnknownHostException {

		// Fixed TCP port 9008. Failure to resolve or connect propagates out of the constructor.
		socket = new Socket(ipAdress, 9008);

		outStream = socket.getOutputStream();

		inStream = socket.getInputStream();

		outStream.flush();

	}

	/**
	 * Diese Methode schliest den Port
	 */
	public void closePorts() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Diese Methode schreib den uebergebenen Array auf den Port
	 * 
	 * @param output
	 */
	public void writeToPort(byte[] output) {
		try {
			outStream.write(output);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Diese Methode liest von den Port das naechste Byte
	 * 
	 * @return das gelesene Byte, 9999 bei einem Lesefehler
	 */
	public int readFromPort() {
		// 9999 lies outside the byte range, so Commands.isNoByte treats a read error like end of
		// stream.
		int result = 9999;
		try {
			result = inStream.read();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public PipedOutputStream getOutputPipe() {
		return pos;
	}

	public Socket getSocket() {
		return socket;
	}

}
