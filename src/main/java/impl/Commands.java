package impl;

import java.io.IOException;

/**
 * Diese Klasse bietet Methoden um IP, SNM, MAC auszulesen und zu setzen
 */
public class Commands {

	// Infos
	private EthernetIO ethernetIO;

	/**
	 * Expected reply texts. The read methods only match the first two characters, 'S' and 'P', and
	 * copy the rest as it arrives.
	 */
	static String SP_IP_ANSWER = "SP IP ACK";
	static String SP_SNM_ANSWER = "SP SNM ACK";

	public Commands(EthernetIO ethernetIO) {
		this.ethernetIO = ethernetIO;
	}

	/**
	 * Diese Methode setzt die IP-Adresse des Moduls
	 * 
	 * @param inetAddress
	 */
	public void setIP(String inetAddress) {

		// SPIP xx.xx.xx.xx

		byte[] bytez = inetAddress.getBytes();

		byte[] output_SetIP = new byte[8 + bytez.length];

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_SetIP[0] = 0x02; // Anfang
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		/////////////////////////////////////////////////////
		output_SetIP[1] = 0x53; // S
		output_SetIP[2] = 0x50; // P
		output_SetIP[3] = 0x20; // [SPACE]
		output_SetIP[4] = 0x49; // I
		output_SetIP[5] = 0x50; // P
		output_SetIP[6] = 0x20; // [SPACE]
		/////////////////////////////////////////////////////

		// IP-Bytes in die Nachricht kopieren
		for (int i = 0; i < bytez.length; i++) {
			// Payload starts at index 7, right after the second space. getBytes uses the platform
			// default charset.
			output_SetIP[i + 7] = bytez[i];
		}

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_SetIP[output_SetIP.length - 1] = 0x03; // Ende
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		ethernetIO.writeToPort(output_SetIP);
	}

	/**
	 * Diese Methode setzt die Netzwerkmaske des Moduls
	 * 
	 * @param subNetMask
	 */
	public void setSNM(String subNetMask) {
		// SPSNM xx.xx.xx.xx

		byte[] bytez = subNetMask.getBytes();

		byte[] output_SetSNM = new byte[9 + bytez.length];

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_SetSNM[0] = 0x02; // Anfang
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		/////////////////////////////////////////////////////
		output_SetSNM[1] = 0x53; // S
		output_SetSNM[2] = 0x50; // P
		output_SetSNM[3] = 0x20; // [SPACE]
		output_SetSNM[4] = 0x53; // S
		output_SetSNM[5] = 0x4E; // N
		output_SetSNM[6] = 0x4D; // M
		output_SetSNM[7] = 0x20; // [SPACE]
		/////////////////////////////////////////////////////

		// Netzwerkmaske-Bytes in die Nachricht kopieren
		for (int i = 0; i < bytez.length; i++) {
			// Payload starts at index 8, right after the second space.
			output_SetSNM[i + 8] = bytez[i];
		}

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_SetSNM[output_SetSNM.length - 1] = 0x03; // Ende
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		ethernetIO.writeToPort(output_SetSNM);
	}

	/**
	 * Diese Methode liest nach setzte der IP die Antwort
	 * 
	 * @return
	 */
	public String readAnswerIP() {
		// SPIPACK
		int input = ethernetIO.readFromPort();

		// Paket richtig empfangen ??
		boolean foundACK = false;
		// 9 slots, the length of "SP IP ACK". Slots never filled stay 0 and end up as NUL
		// characters in the result.
		int[] antwortArray = new int[9];

		int counter = 0;
		// solange nicht ACK gefunden wurde
		while (!foundACK || input != 0x02) {
			// naechstes einlesen -> pruefe ob compare mit 83 (S)
			input = ethernetIO.readFromPort();
			// End of stream (-1) or the 9999 read error ends the search, and the result may be all
			// zeros.
			if (isNoByte(input)) {
				break;
			}
			if (input == SP_IP_ANSWER.charAt(0)) {

				// wenn das zweite findet
				antwortArray[counter] = input;
				counter++;
				input = ethernetIO.readFromPort();
				if (input == SP_IP_ANSWER.charAt(1)) {

					// alles in array
					antwortArray[counter] = input;
					counter++;

					// ACK hat angefangen
					foundACK = true;
					input = ethernetIO.readFromPort();
					// nachricht zeichenweise durchgehen
					while (input != 0x03 && !isNoByte(input)) {
						// Characters beyond the array are still read up to the end byte 0x03 but
						// are not stored.
						if (counter < antwortArray.length) {
							antwortArray[counter] = input;
							counter++;
						}
						input = ethernetIO.readFromPort();
					}

					// With foundACK set, this value ends the outer loop once the end byte has been
					// consumed.
					input = 0x02;
				} else {
					// Second character was not 'P': step back so the next candidate 'S' overwrites
					// the stored one.
					counter--;
				}
			}
		}

		// Int[] -> Char[]
		char[] arryChar = new char[antwortArray.length];

		for (int i = 0; i < arryChar.length; i++) {
			arryChar[i] = (char) antwortArray[i];
		}

		String ant = String.valueOf(arryChar);

		System.out.println(ant);

		return ant;
	}

	/**
	 * Diese Methode liest nach setzte der Netzwerkmaske die Antwort
	 * 
	 * @return
	 */
	public String readAnswerSNM() {
		// SPSNMACK
		int input = ethernetIO.readFromPort();

		System.out.println(" Erster Wert: " + input);

		// Paket richtig empfangen ??
		boolean foundACK = false;
		// 11 slots, but only the first 10 go into the string; "SP SNM ACK" is 10 characters.
		int[] antwortArray = new int[11];

		int counter = 0;
		// solange nicht ACK gefunden wurde
		while (!foundACK || input != 0x02) {
			System.out.println(" Suche nach anfang: " + input);
			// naechstes einlesen -> pruefe ob compare mit 83 (S)
			input = ethernetIO.readFromPort();
			if (isNoByte(input)) {
				break;
			}
			if (input == SP_SNM_ANSWER.charAt(0)) {

				// wenn das zweite findet
				antwortArray[counter] = input;
				counter++;
				input = ethernetIO.readFromPort();
				if (input == SP_SNM_ANSWER.charAt(1)) {

					// alles in array
					antwortArray[counter] = input;
					counter++;

					// ACK hat angefangen
					foundACK = true;
					input = ethernetIO.readFromPort();
					// nachricht zeichenweise durchgehen
					while (input != 0x03 && !isNoByte(input)) {
						if (counter < antwortArray.length) {
							antwortArray[counter] = input;
							counter++;
						}
						input = ethernetIO.readFromPort();
					}

					input = 0x02;
				} else {
					counter--;
				}
			}
		}

		// Int[] -> Char[]
		char[] arryChar = new char[antwortArray.length -1];

		for (int i = 0; i < arryChar.length; i++) {
			arryChar[i] = (char) antwortArray[i];
		}

		String ant = String.valueOf(arryChar);

		System.out.println(ant);

		return ant;
	}

	/**
	 * Diese Methode liest die MAC-Adresse aus
	 * 
	 * @return the mac without separators
	 */
	public String getMAC() {

		// GP MAC 02 47 50 20 4D 41 43 03

		byte[] output_GetMac = new byte[8];

		// getMac durchfuehren
		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_GetMac[0] = 0x02; // Anfang
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		/////////////////////////////////////////////////////
		output_GetMac[1] = 0x47; // G
		output_GetMac[2] = 0x50; // P
		output_GetMac[3] = 0x20; // [SPACE]
		output_GetMac[4] = 0x4D; // M
		output_GetMac[5] = 0x41; // A
		output_GetMac[6] = 0x43; // C
		/////////////////////////////////////////////////////

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_GetMac[7] = 0x03; // Ende
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		ethernetIO.writeToPort(output_GetMac);

		int input = 0;

		try {
			// Reads the stream directly. An IOException counts as end of stream (-1), so the loops
			// below end.
			input = ethernetIO.inStream.read();
		} catch (IOException e1) {
			e1.printStackTrace();
			input = -1;
		}

		// Discard everything up to the 'G' of the "GP MAC" echo. End of stream (-1) also stops
		// here.
		while (input != 0x47 && !isNoByte(input)) {
			// zum G
			try {
				input = ethernetIO.inStream.read();
			} catch (IOException e1) {
				e1.printStackTrace();
				input = -1;
			}

		}
		// ready@211460 GP MAC 012345678901
		try {
			// Skip "P MAC " (6 bytes) after the 'G' so the next read is the first MAC character.
			ethernetIO.inStream.skip(6);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			input = ethernetIO.inStream.read();
		} catch (IOException e1) {
			e1.printStackTrace();
			input = -1;
		}

		int counter = 0;
		// 15 slots; only the characters read (12 for a MAC) go into the result.
		int[] arrayINT = new int[15];
		while (input != 0x03 && !isNoByte(input)) {

			if (counter < arrayINT.length) {
				arrayINT[counter] = input;
				counter++;
			}
			try {
				input = ethernetIO.inStream.read();
			} catch (IOException e1) {
				e1.printStackTrace();
				input = -1;
			}
		}

		// MACString zusammensetzen
		String macAdd = "";
		for (int i = 0; i < counter; i++) {
			macAdd += String.valueOf((char) arrayINT[i]);
		}

		return macAdd;

	}

	/**
	 * Diese Methode liest die Netzwerkmaske des Moduls
	 * 
	 * @return
	 */
	public String getSNM() {
		// GP SNM
		// 02 47 50 20 53 4E 4D 03

		byte[] output_GetSNM = new byte[8];

		// getSNM durchfuehren
		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_GetSNM[0] = 0x02; // Anfang
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		/////////////////////////////////////////////////////
		output_GetSNM[1] = 0x47; // G
		output_GetSNM[2] = 0x50; // P
		output_GetSNM[3] = 0x20; // [SPACE]
		output_GetSNM[4] = 0x53; // S
		output_GetSNM[5] = 0x4E; // N
		output_GetSNM[6] = 0x4D; // M
		/////////////////////////////////////////////////////

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_GetSNM[7] = 0x03; // Ende
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		// sende an Port
		ethernetIO.writeToPort(output_GetSNM);

		// Skip "P SNM " (6 bytes) after the 'G' so the next read is the first hex digit.
		return readAddressAnswer(6);

	}

	/**
	 * Diese Methode liest die IP-Adresse des Moduls
	 * 
	 * @return
	 */
	public String getIP() {
		// GP IP
		// 02 47 50 20 49 50 03
		byte[] output_GetIP = new byte[7];

		// getIP durchfuehren
		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_GetIP[0] = 0x02; // Anfang
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		/////////////////////////////////////////////////////
		output_GetIP[1] = 0x47; // G
		output_GetIP[2] = 0x50; // P
		output_GetIP[3] = 0x20; // [SPACE]
		output_GetIP[4] = 0x49; // I
		output_GetIP[5] = 0x50; // P
		/////////////////////////////////////////////////////

		// Wird in allen Nachrichten verwendet////////////////
		// -----------------------------------------------
		output_GetIP[6] = 0x03; // Ende
		// -----------------------------------------------
		/////////////////////////////////////////////////////

		ethernetIO.writeToPort(output_GetIP);

		// ready@211460 GP IP 3c4f4b5230
		// Skip "P IP " (5 bytes) after the 'G' so the next read is the first hex digit.
		return readAddressAnswer(5);
	}

	/**
	 * Liest die Antwort auf GP IP bzw. GP SNM: je zwei Hex-Zeichen ergeben ein Oktett
	 * 
	 * @param echoRest
	 *            Anzahl der Zeichen des Echos nach dem 'G'
	 * @return die Adresse in Punktschreibweise
	 */
	private String readAddressAnswer(int echoRest) {
		int input = 0;

		try {
			input = ethernetIO.inStream.read();
		} catch (IOException e1) {
			e1.printStackTrace();
			input = -1;
		}

		// Discard everything up to the 'G' of the "GP IP" or "GP SNM" echo.
		while (input != 0x47 && !isNoByte(input)) {
			// zum G
			try {
				input = ethernetIO.inStream.read();
			} catch (IOException e) {
				e.printStackTrace();
				input = -1;
			}

		}
		try {
			ethernetIO.inStream.skip(echoRest);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		try {
			input = ethernetIO.inStream.read();
		} catch (IOException e1) {
			e1.printStackTrace();
			input = -1;
		}

		int counter = 0;
		// Keeps the first 8 hex digits, two per octet. Any further characters before 0x03 are
		// dropped.
		int[] arrayINT = new int[8];
		while (input != 0x03 && !isNoByte(input)) {

			try {
				if (counter < arrayINT.length) {
					arrayINT[counter] = input;
					counter++;
				}

				input = ethernetIO.inStream.read();
			} catch (IOException e) {
				e.printStackTrace();
				input = -1;
			}
		}

		char[] arryChar = new char[8];

		for (int i = 0; i < arrayINT.length; i++) {
			arryChar[i] = (char) arrayINT[i];
		}

		// je zwei Hex-Zeichen ergeben ein Oktett
		int[] ipArray = new int[4];

		String ip0 = String.valueOf(new char[] { arryChar[0], arryChar[1] });
		// Two hex digits per octet, e.g. "c0" -> 192. A reply shorter than 8 digits leaves NUL
		// characters here, and valueOf throws NumberFormatException.
		ipArray[0] = Integer.valueOf(ip0, 16);
		String ip1 = String.valueOf(new char[] { arryChar[2], arryChar[3] });
		ipArray[1] = Integer.valueOf(ip1, 16);
		String ip2 = String.valueOf(new char[] { arryChar[4], arryChar[5] });
		ipArray[2] = Integer.valueOf(ip2, 16);
		String ip3 = String.valueOf(new char[] { arryChar[6], arryChar[7] });
		ipArray[3] = Integer.valueOf(ip3, 16);

		// Aus 192 168 1 1 zusammenbasteln
		String s = Integer.toString(ipArray[0]) + "." + Integer.toString(ipArray[1]) +
				"."
				+ Integer.toString(ipArray[2]) + "." +
				Integer.toString(ipArray[3]);

		return s;
	}

	/**
	 * Prueft, ob der gelesene Wert kein Byte ist (Ende des Streams oder
	 * Lesefehler)
	 */
	private static boolean isNoByte(int input) {
		// readFromPort and InputStream.read return -1 at end of stream, and readFromPort returns
		// 9999 on a read error. Both fall outside 0..255.
		return input < 0 || input > 0xFF;
	}

}
