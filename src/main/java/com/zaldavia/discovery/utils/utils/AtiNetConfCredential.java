package com.zaldavia.discovery.utils.utils;

import com.zaldavia.discovery.message.AtiIPDError;

/**
 * <p>Title: AtiNetConfCredential</p>
 * <p>Description:  Credential for use with Netconf protocol access.
 * </p>
 * 
 */
public class AtiNetConfCredential extends AtiCredential {

	public static final long	serialVersionUID	= 12L;

	private static final	String	lookupKeyA		= fromXorChars(toXorChars(""));
	private static final	String	lookupKeyB		= fromXorChars(toXorChars(""));
	private static final	String	lookupKeyC		= fromXorChars(toXorChars(""));
	
	private static final			String[]	encodedStrings	
											= new String[] {
		// 0
		fromXorChars(toXorChars("")),
		// 1
		fromXorChars(toXorChars("")),
		// 2
		fromXorChars(toXorChars("")),
		// 3
		fromXorChars(toXorChars("")),
		// 4
		fromXorChars(toXorChars("")),
		// 5
		fromXorChars(toXorChars("")),
		// 6
		fromXorChars(toXorChars("")),
		// 7
		fromXorChars(toXorChars("")),
		// 8
		fromXorChars(toXorChars("")),
		// 9
		fromXorChars(toXorChars("")),
		// 10
		fromXorChars(toXorChars("")),
		// 11
		fromXorChars(toXorChars("")),
		// 12
		fromXorChars(toXorChars(""))
	};

	/** Default port number - SSH port */
	private int			port				= 22;

	/** Version of the NETCONF protocol */
	private String		version				= encodedStrings[0];

	/** Not null. It is the user name to be logged on the source */
	private String		userName			= "";
	/** Not null. It is the password associated with the userName */
	private String		password			= "";

	private boolean		verified			= false;

	public static AtiNetConfCredential fromCredentialStringOld(String securityString, int recId, int port) {
		AtiNetConfCredential	cred;
		String[]			parts;
		int 				partsCount;

		// Mandatory information is username, password.
		// Optional information is string indicating version number (in the array element 2)

		if (securityString == null) {
			return null;
		}
		parts = securityString.split("");
		partsCount = parts.length;
		if ((partsCount != 2) && (partsCount != 3)) {
			return null;
		}

		cred	= new AtiNetConfCredential();
		cred.setUserName(parts[0].trim());
		cred.setPassword(parts[1].trim());
		cred.setVersion1_1();
		if (partsCount == 3) {
			// Third entry naming version.  Implies version 1.1 is default
			if (parts[2].trim().equals(encodedStrings[1])) {
				cred.setVersion1_0();
			}
		}
		cred.setPort(port);
		return cred;
	}

	public static AtiNetConfCredential fromCredentialString(String securityString, int recId, int port) {
		AtiNetConfCredential	cred;
		String[]			parts;
		int 				partsCount;
		String				protocol;
		char				splitChar = checkDigitAt(securityString, recId);

		if (splitChar == '\u0000') {
			return null;
		}

		parts = securityString.split(String.valueOf(splitChar));
		partsCount = parts.length;

		// The following optional fields are in order
		// - protocol (version 1.1)
		// - port
		// - username
		// - password

		cred	= new AtiNetConfCredential();
		cred.setVersion1_1();	// set as default
		cred.setPort(port);
		cred.setUserName(encodedStrings[6]);
		cred.setPassword(encodedStrings[5]);

		if (partsCount == 0) {
			return cred;	// all entries are default values
		}

		protocol	= parts[0].trim();
		if (protocol.length() > 0) {
			if (protocol.equals(encodedStrings[3])) {
				cred.setVersion1_1();
			} else if (protocol.equals(encodedStrings[4])) {
				cred.setVersion1_0();
			} else {
				Object[]	objects	= new Object[2];

				objects[0] = recId;
				objects[1] = protocol;
				AtiIPDError.msg(encodedStrings[11], encodedStrings[10], objects);
				return null;
			}
		}
		if (partsCount == 1) {
			return cred;
		}

		protocol	= parts[1].trim();
		if (protocol.length() > 0) {
			try {
				port			= Integer.parseInt(protocol);
				cred.setPort(port);
			} catch(Exception anything) {
				Object[]	objects	= new Object[2];

				objects[0] = recId;
				objects[1] = encodedStrings[9];
				AtiIPDError.msg(encodedStrings[7], encodedStrings[8], objects, anything);
				return null;
			}
		}

		if (partsCount == 2) {
			return cred;	// default username remains
		}

		protocol	= parts[2].trim();
		if (protocol.length() > 0) {
			cred.setUserName(protocol);		// userName non-null
		} // If empty, the default username remains

		if (partsCount == 3) {
			return cred;	// default password remains
		}

		protocol	= parts[3].trim();
		if (protocol.length() > 0) {
			cred.setPassword(protocol);		// password non-null
		}

		return cred;
	}

	public boolean sameAs(AtiNetConfCredential cmp) {
		if (this.getVersion() != cmp.getVersion())	return(false);
		if (this.getPort() != cmp.getPort())	return(false);
		if (!this.getUserName().equals(cmp.getUserName()))	return(false);
		if (!this.getPassword().equals(cmp.getPassword()))	return(false);
		return(true);
	}

	public void setVersion1_0() {
		this.version	= encodedStrings[2];
	}
	public void setVersion1_1() {
		this.version	= encodedStrings[12];
	}
	public int getVersion() {
		return(Integer.parseInt(this.version));
	}
	public String getUserName() {
		return(this.userName);
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getPort() {
		return(this.port);
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getPassword() {
		return(this.password);
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isVerified() {
		return(this.verified);
	}
	/**
	 * @param verified boolean Has credential been verified
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String securityString() {
		if (!isVerified()) {
			return(null);
		}
		return(this.getUserName() + "" + this.getPassword());
	}

	public String securityStringTabbed() {	// tab separated
		if (!isVerified()) {
			return(null);
		}
		return(this.getVersion() + "\t" + this.getPort() + "\t" + this.getUserName() + "\t" + this.getPassword());
	}

	private static char[] toXorChars(String encode) {
		char[]	chars;
		
		chars	= encode.toCharArray();
		if (chars.length == 1) {
			// Single-character strings get an extra XOR on their first char
			chars[0]	^= 0x5C;
		}

		return chars;
	}
	private static String fromXorChars(char[] chars) {
		char[]	out		= chars;
		int		length	= out.length;
		int		ix;
		
		for (ix = 0; ix < length; ix++) {
			switch(ix % 5) {
				case 0:
					out[ix] = (char) ((int)out[ix] ^ 0x0F);
					break;
				case 1:
					out[ix] = (char) ((int)out[ix] ^ 0x4D);
					break;
				case 2:
					out[ix] = (char) ((int)out[ix] ^ 0x6A);
					break;
				case 3:
					out[ix] = (char) ((int)out[ix] ^ 0x6B);
					break;
				default:
					out[ix] = (char) ((int)out[ix] ^ 0x5C);
					break;
			}
		}
			
		return new String(out).intern();
	}
}
