/*
 * Resets a device on a serial line to a fixed IP address and subnet mask. connect opens the named
 * port at 57600 baud, 8 data bits, one stop bit and no parity, and stores the port and its streams
 * in fields. resetDeviceIP then runs the reset on a worker: it writes an IP frame, waits, and
 * reads the reply with readAnswerIP; it does the same for the mask with readAnswerSNM; then it
 * closes the port. Both readers pull single bytes through readFromComPort, so connect must have
 * succeeded first. listSerPorts separately returns the names of the serial ports found.
 */
package impl.com;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import impl.ProgBarGUI;
import impl.WorkerForProgBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JOptionPane;

public class PortTools {
	
	/**
	 * Set by connect and shared by the frame writes and reads; they stay unset until a serial port
	 * has been opened.
	 */
	OutputStream outStream;
	InputStream inStream;
	SerialPort serialPort;
	
	/**
	 * The two replies the reset expects, and the values it sends; the readers' buffers are sized
	 * to the reply lengths, 9 and 10 characters.
	 */
	static String SP_IP_ANSWER 		= "SP IP ACK", 
				  SP_SNM_ANSWER 	= "SP SNM ACK",
				  DEFAULT_IP="192.168.60.3", DEFAULT_SNM="255.255.255.0";
				  
	WorkerForProgBar workerGUI;				 
	
	/**
	 * Returns false, after a message, when the port is owned, cannot be opened or is not a serial
	 * port; an unknown port name throws out of the method instead.
	 */
	public boolean connect(String portName) throws Exception {
		boolean connected = true;
		CommPortIdentifier portIdentifier = CommPortIdentifier
				.getPortIdentifier(portName);
		if (portIdentifier.isCurrentlyOwned()) {
			System.out.println("Error: Port is currently in use");
			JOptionPane.showMessageDialog(null,
					"Error: Port is currently in use!", "Error", JOptionPane.ERROR_MESSAGE);
			connected=false;
		} else {
			try {
				// Claims the port under this class's name, waiting up to 2000 ms for another owner
				// to release it.
				CommPort commPort = portIdentifier.open(this.getClass()
						.getName(), 2000);

				if (commPort instanceof SerialPort) {
					serialPort = (SerialPort) commPort;
					serialPort.setSerialPortParams(57600, SerialPort.DATABITS_8,
							SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					// A read waits at most 2000 ms and then returns -1, so a silent device ends the reset.
					serialPort.enableReceiveTimeout(2000);
					outStream = serialPort.getOutputStream();
					inStream = serialPort.getInputStream();
				} else {
					connected=false;
					System.out
							.println("Error: Only serial ports are handled by this example.");
				}
			} catch (PortInUseException exc) {
				System.out.println("Error: Port in use exceptiony");
				JOptionPane.showMessageDialog(null,
						"Error: Port is currently in use!", "Error",
						JOptionPane.ERROR_MESSAGE);
				exc.printStackTrace();
				connected=false;
			}
		}
		return connected;
	}
	
	
	public boolean resetDeviceIP(final String portName, final ProgBarGUI progBarGui) {
		
		// Progress window owned by the worker; done disposes it once doInBackground ends.
		ProgBarGUI progBarGUI = new ProgBarGUI(1000,null);
		
		WorkerForProgBar worker = new WorkerForProgBar(progBarGUI) {
			public Integer doInBackground() {	
				boolean connected =false;
				boolean success = false;
				
				//----------- CONNECT ----------------------------------------------------------------
				try {
					// Any exception from connect, such as an unknown port name, is printed and
					// leaves connected false, so the run goes straight to the failure dialog.
					connected = connect(portName);
				} catch (Exception e) {e.printStackTrace();}
				
				if (connected) {
					setNewInfo(progBarGUI, "Connected to "+portName);
					progBarGUI.getProBar().setValue(10);
					
					byte[] bytez = PortTools.DEFAULT_IP.getBytes();
					// Frame layout: start byte 2, six fixed header bytes, the address bytes, then
					// end byte 3. The address has 12 characters, so the frame is 20 bytes, with
					// the address at indexes 7 to 18 and the end byte at 19.
					byte[] output_SetIP = new byte[8+bytez.length];
					output_SetIP[0] = 2;
					output_SetIP[1] = 83;
					output_SetIP[2] = 80;
					output_SetIP[3] = 32;
					output_SetIP[4] = 73;
					output_SetIP[5] = 80;
					output_SetIP[6] = 32;
					for(int i = 0; i<bytez.length; i++){
						output_SetIP[i+7] = bytez[i];
					}
					output_SetIP[output_SetIP.length-1] = 3;

					try {
						outStream.write(output_SetIP);
						setNewInfo(progBarGUI, "Resetting IP");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					progBarGUI.getProBar().setValue(30);
					setNewInfo(progBarGUI, "Please wait, 1st restart");
					
					try {
						// Gives the device 12 s to restart before its reply is read.
						Thread.sleep(12000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					progBarGUI.getProBar().setValue(40);
					
					// Reads the reply frame; a reply that stops short or never comes does not match.
					String resultSPIP = readAnswerIP();
					
					if (resultSPIP.equals(SP_IP_ANSWER)) {
						setNewInfo(progBarGUI, "IP changed!");
					}else
						setNewInfo(progBarGUI, "IP failed!");
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					
					// SNM now
					bytez = PortTools.DEFAULT_SNM.getBytes();
					// Same layout with seven header bytes: the 13-character mask makes a 22-byte
					// frame, with the mask at indexes 8 to 20 and the end byte at 21.
					output_SetIP = new byte[9+bytez.length];
					output_SetIP[0] = 2;
					output_SetIP[1] = 83;
					output_SetIP[2] = 80;
					output_SetIP[3] = 32;
					output_SetIP[4] = 83;
					output_SetIP[5] = 78;
					output_SetIP[6] = 77;
					output_SetIP[7] = 32;
					for(int i = 0; i<bytez.length; i++){
						output_SetIP[i+8] = bytez[i];
					}
					output_SetIP[output_SetIP.length-1] = 3;
					
					try {
						outStream.write(output_SetIP);
						setNewInfo(progBarGUI, "Resetting SNM");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					setNewInfo(progBarGUI, "Please wait, 2nd restart");
					progBarGUI.getProBar().setValue(50);
					
					try {
						// Second restart wait, 10 s, before the mask reply is read.
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					String resultSPSNM = readAnswerSNM();
					
					if (resultSPSNM.equals(SP_SNM_ANSWER)) {
						setNewInfo(progBarGUI, "SNM changed!");
					}else 
						setNewInfo(progBarGUI, "SNM failed!");
					
					progBarGUI.getProBar().setValue(70);
					
					// Success needs both replies to match exactly; a failed IP step does not stop
					// the mask frame from being sent.
					if (resultSPIP.equals(SP_IP_ANSWER) && resultSPSNM.equals(SP_SNM_ANSWER)) {
						System.out.println(" Both answers correct!!!");
						success = true;
					}
					
					//disconnect
					progBarGUI.getProBar().setValue(100);
					try {
						// Runs whether or not the replies matched, so a port opened by a
						// successful connect is closed before the dialog appears.
						outStream.close();
						serialPort.close();
					} catch (IOException e) {	e.printStackTrace();	}
					
				}
				
				// Both dialogs show the expected reply texts; what the device actually sent is
				// only printed to the console by the readers.
				if (success) {
					String msg = "Success, all parameter are reset \nSet Param IP: "+SP_IP_ANSWER+

							"\nSet Param SNM: "+SP_SNM_ANSWER;
					JOptionPane.showMessageDialog(null,
							msg, "Success",
							JOptionPane.INFORMATION_MESSAGE);				
				} else {
					String msg = "Something went wrong \nSet Param IP: "+SP_IP_ANSWER+
							"\nSet Param SNM: "+SP_SNM_ANSWER;

					JOptionPane.showMessageDialog(null,
							msg, "Failed",
							JOptionPane.ERROR_MESSAGE);
				}
				
				// The returned value carries no outcome; the result reaches the user only through
				// the dialogs.
				return 0;
			}
			
			//update gui after doInBackground is executed
			public void done() {
				progBarGUI.dispose();
			}
			
		};
		
		// Starts the worker and returns true at once, before any frame has been sent.
		worker.execute();		
		
		return true;
	}
	
	/**
	 * Sends each status line to both the console and the progress window.
	 */
	private void setNewInfo(ProgBarGUI progBarGUI, String msg) {
		System.out.println(msg);
		progBarGUI.updateInfo(msg);
	}
	
	// Blocks up to the receive timeout; -1 when nothing came in that time or the read failed.
	private int readFromComPort(){
		int inp = -1;
			try {
				inp = inStream.read();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		return inp;
	}
	
	private String readAnswerIP(){
		
		int input = 0;
		input = readFromComPort();		
		boolean foundACK = false;
		// Sized to the 9 characters of SP_IP_ANSWER. Unfilled slots stay 0, so a shorter reply
		// never equals it; a longer one is cut to 9.
		int[] antwortArray = new int[9];
		int counter = 0;

		// The loop ends in two ways: a -1 from the read breaks out, or a complete reply sets
		// foundACK and forces input to 2. Bytes other than 83 are skipped, so anything arriving
		// before the reply is discarded.
		while (!foundACK || input != 2) {
			
			input = readFromComPort();
			if (input == -1) {
				break;
			}
			if (input == 83) {
				antwortArray[counter] = input;
				counter++;
				
				input = readFromComPort();
				// If the byte after 83 is not 80, the search resumes with the next byte; the
				// stored 83 stays in the buffer and counter is not reset.
				if (input == 80) {
					antwortArray[counter] = input;
					counter++;
					foundACK=true;
					
					// read until end marker 3
					while ((input = readFromComPort()) != 3 && input != -1) {
						// Bytes beyond the buffer are still read and dropped, so reading stops
						// only at the end byte or a timeout.
						if (counter < antwortArray.length) {
							antwortArray[counter] = input;
							counter++;
						}
					}
					// Forces the outer condition false so the loop stops after one complete reply.
					input = 2;
				}
			}
		}
		//translate int array to string
		char[] arryChar = new char[antwortArray.length];
		// Each int is cast to a char; unfilled zero slots become NUL characters in the resulting
		// string.
		for (int i = 0; i < arryChar.length; i++) {
			arryChar[i] = (char) antwortArray[i];
		}

		String ant = String.valueOf(arryChar);
		System.out.println("Answer SP IP: "+ant);
		return ant;
	}
	
	private String readAnswerSNM(){

		int input = 0;
		input = readFromComPort();
		boolean foundACK = false;
		// Sized to the 10 characters of SP_SNM_ANSWER; unfilled slots stay 0 and extra bytes are
		// dropped, as in readAnswerIP.
		int[] antwortArray = new int[10];
		int counter = 0;

		// Same scan as readAnswerIP: skip to 83 followed by 80, collect bytes up to end byte 3,
		// and stop on -1.
		while (!foundACK || input != 2) {
			input = readFromComPort();
			if (input == -1) {
				break;
			}
			if (input == 83) {
				antwortArray[counter] = input;
				counter++;
				
				input = readFromComPort();
				if (input == 80) {
					antwortArray[counter] = input;
					counter++;
					foundACK=true;
					
					// read until end marker 3
					while ((input = readFromComPort()) != 3 && input != -1) {
						if (counter < antwortArray.length) {
							antwortArray[counter] = input;
							counter++;
						}
					}
					input = 2;
				}
			}
		}
		//translate int array to string
		char[] arryChar = new char[antwortArray.length];
		for (int i = 0; i < arryChar.length; i++) {
			arryChar[i] = (char) antwortArray[i];
		}

		String ant = String.valueOf(arryChar);
		System.out.println("Answer SP SNM: "+ant);
		return ant;
	}

	/**
	 * Builds a new list on each call from the identifiers the library reports, keeping only serial
	 * ports in enumeration order; the list is empty when none are found.
	 */
	public static ArrayList<String> listSerPorts() {
		Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier
				.getPortIdentifiers();
		ArrayList<String> serPorts = new ArrayList<String>();
		while (portEnum.hasMoreElements()) {
			CommPortIdentifier portIdentifier = portEnum.nextElement();
			if (portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				serPorts.add(portIdentifier.getName());
			}
		}
		return serPorts;
	}
	
}
