package com.zaldavia.discovery.utils.utils;

import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;

import java.io.Serializable;

/**
 * <p>Title: AtiSNMPCredential.java</p>
 * <p>Description: Credential for SNMP v1, v2 and v3 access.
 * </p>
 * 
 */
public class AtiSNMPCredential extends AtiCredential implements Serializable {
	public static final long	serialVersionUID	= 12L;

	private int				version;
	private int				port;
	private String			community;
	private AtiSnmpV3Security	v3security;

	private static final int	defaultVersion			= 2;
	/** Source port; -1 when not set */
	private int				sourcePort				= -1;
	/** Source address; null when not set */
	private String 			sourceAddress			= null;
	/** Not serialized */
	private transient boolean	verified				= false;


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
		fromXorChars(toXorChars("")),
		// 13
		fromXorChars(toXorChars("")),
		// 14
		fromXorChars(toXorChars("")),
		// 15
		fromXorChars(toXorChars("")),
		// 16
		fromXorChars(toXorChars("")),
		// 17
		fromXorChars(toXorChars("")),
		// 18
		fromXorChars(toXorChars(""))
		};


	public static AtiSNMPCredential fromSecurityString(String securityString, int recId, int port) {
		AtiSNMPCredential	cred;
		int					v;
		String				protocol;
		char				splitChar = checkDigitAt(securityString, recId);
		
		if (splitChar == '\u0000') {
			return null;
		}
		// Fields in order: version, port, then community (v1/v2) or V3 security entries.
		// default is v2 and the given port
		// security processing for V3 entries is in AtiSnmpV3Security.

		String[] parts = securityString.split(String.valueOf(splitChar));
		int partsCount = parts.length;

		cred	= new AtiSNMPCredential();
		cred.setVersion(defaultVersion);				// set first as default
		cred.setPort(port);				// set first as default and if no parsing required

		if (partsCount == 0) {
			cred.setCommunity(encodedStrings[18]);
			return cred;
		}

		protocol	= parts[0].trim();	// version, v2 is default
		if (protocol.length() > 0) {
			try {
				v 			= Integer.parseInt(protocol);
				cred.setVersion(v);
			} catch(Exception anything) {
				Object[]	objects	= new Object[2];

				objects[0] = recId;
				objects[1] = encodedStrings[4];
				AtiIPDError.msg(encodedStrings[11], encodedStrings[16], objects, anything);
				return null;
			}
		}
		else {
			v 			= defaultVersion;
		}

		if (v >= 1 && v <= 3) {
			// ok
		} else {
			Object[]	objects	= new Object[2];

			objects[0] = recId;
			objects[1] = protocol;
			AtiIPDError.msg(encodedStrings[15], encodedStrings[2], objects);
			return null;
		}

		if (partsCount > 1) {
			protocol	= parts[1];
			if (protocol.length() > 0) {
				try {
					v			= Integer.parseInt(protocol.trim());
					cred.setPort(v);
				} catch(Exception anything) {
					Object[]	objects	= new Object[2];

					objects[0] = recId;
					objects[1] = encodedStrings[8];
					AtiIPDError.msg(encodedStrings[13], encodedStrings[7], objects, anything);
					return null;
				}
			} // Default popped in earlier
		}

		if (cred.isV1V2()) {
			protocol	= encodedStrings[9];
			if (partsCount > 2) {
				protocol	= parts[2].trim();
			}
			if (protocol.length() == 0) {
				protocol	= encodedStrings[6];
			}
			cred.setCommunity(protocol.trim());

			return cred;
		}

		if (partsCount < 3) {
			// Give the V3 parser a third entry to read
			parts	= new String[3];
			parts[2]	= encodedStrings[5];
		}
		//*****************************
		// Read V3 security params
		AtiSnmpV3Security	v3	= null;

		try {
			v3	= AtiSnmpV3Security.fromArrayOfStrings(parts, 2);
		} catch(Exception anything) {
			Object[]	objects	= new Object[2];

			objects[0] = recId;
			objects[1] = new StringBuilder(encodedStrings[12])
				.append(anything.getMessage())
			.toString();
			AtiIPDError.msg(encodedStrings[1], encodedStrings[10], objects, anything);
			return null;
		}
		if (v3 == null) {
			Object[]	objects	= new Object[2];

			objects[0] = recId;
			objects[1] = encodedStrings[17];
			AtiIPDError.msg(encodedStrings[3], encodedStrings[14], objects);
			return null;
		} else {
			cred.setV3security(v3);
		}

		return cred;
	}

	/**
	 *  Method that returns a light weight copy of the object 
	 * @return a light copy of this credential
	 */
	public AtiSNMPCredential lightCopy(){
		AtiSNMPCredential temp = new AtiSNMPCredential();

		temp.setCommunity(getRawCommunity());
		temp.setPort(getRawPort());
		temp.setSourceAddress(getSourceAddress());
		temp.setSourcePort(getSourcePort());
		temp.setVersion(getVersion());
		temp.setV3security(getV3security());
		temp.isVerified(isVerified());

		return(temp);
	}//lightCopy()


	/**
	 *  Method that returns a deep copy of the object 
	 * @return a deep copy of this credential
	 */
	public AtiSNMPCredential deepCopy(){
		AtiSNMPCredential temp = lightCopy();

		// The SNMPV3Security info needs to be deep copied.
		if (getV3security() != null) {
			temp.setV3security(AtiSnmpV3Security.fromSecurityStringTabbed(getV3security().securityStringTabbed()));
		}
		return(temp);
	}//deepCopy()

	public String toSecurityString() {	// tab separated
		String	result;

		result	= this.getVersion() + "\t" + this.getPort() + "\t";
		if (this.isV1V2()) {
			result	+= this.getCommunity();
		} else {
			result	+= this.getV3security().securityStringTabbed();
		}

		return result;
	}


	/**
	 * This method returns v2 if stored value was zero
	 * @return int stored or default version used for SNMP transactions
	 */
	public int getVersion() {
		if (this.version == 0) {
			return defaultVersion;
		}
		return(this.version);
	}
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * This method returns the default community if stored value was null
	 * @return String stored or default community used for SNMP transactions
	 */
	public String getCommunity() {
		if (this.community == null) {
			return encodedStrings[0];
		}
		return(this.community);
	}
	String getRawCommunity() {
		return this.community;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public AtiSnmpV3Security getV3security() {
		return(this.v3security);
	}
	public void setV3security(AtiSnmpV3Security v3security) {
		this.v3security = v3security;
	}
	public int getPort() {
		if (this.port == 0) {
			return(161);
		}
		return(this.port);
	}
	int getRawPort() {
		return(this.port);
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	public int getSourcePort() {
		return(this.sourcePort);
	}
	public void setSourcePort(int sourcePort) {
		this.sourcePort = sourcePort;
	}
	public String getSourceAddress() {
		return sourceAddress;
	}
	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}
	public boolean isVerified() {
		return(this.verified);
	}
	public void isVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean sameAs(AtiSNMPCredential cmp) {
		String	ownSecurity;
		String	otherSecurity;
		if (this.getVersion() != cmp.getVersion())	return(false);
		if (this.getPort() != cmp.getPort())	return(false);
		if (this.isV1V2()) {
			if (!this.getCommunity().equals(cmp.getCommunity())) {
				return(false);
			}
		}
		if (this.isV3()) {
			ownSecurity	= this.getV3security().securityStringTabbed();
			otherSecurity	= cmp.getV3security().securityStringTabbed();
			if (ownSecurity == null && otherSecurity == null) {
				return(true);
			}
			if (ownSecurity == null || otherSecurity == null) {
				return(false);
			}
			if (!ownSecurity.equals(otherSecurity)) {
				return(false);
			}
		}
		return(true);
	}
	public boolean isV1V2() {
		if (!this.isV1() && !this.isV2()) {
			return false;
		}
		return true;
	}
	public boolean isV1() {
		if (1 == this.getVersion()) {
			return true;
		}
		return false;
	}
	public boolean isV2() {
		if (2 == this.getVersion()) {
			return true;
		}
		return false;
	}
	
	public boolean isV3() {
		if (3 == this.getVersion()) {
			return true;
		}
		return false;
	}

	private static char[] toXorChars(String encode) {
		char[]	chars;
		
		chars	= encode.toCharArray();
		if (chars.length == 1) {
			// Single-character strings get an extra XOR on their first char
			chars[0]	^= 0x21;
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
					out[ix] = (char) ((int)out[ix] ^ 0x64);
					break;
				case 1:
					out[ix] = (char) ((int)out[ix] ^ 0x59);
					break;
				case 2:
					out[ix] = (char) ((int)out[ix] ^ 0x01);
					break;
				case 3:
					out[ix] = (char) ((int)out[ix] ^ 0x05);
					break;
				default:
					out[ix] = (char) ((int)out[ix] ^ 0x21);
					break;
			}
		}
			
		return new String(out).intern();
	}
}
