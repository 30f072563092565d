package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;

import java.util.Vector;

public class AtiNetConfCredentialProbe extends AtiNetConfProbe {

	Vector<AtiNetConfCredential> credentials;
	AtiNetConfCredential credential2;
	int credentialIndex;

	public AtiNetConfCredentialProbe(final ThreadGroup threadGroup, final String s, final boolean b) {
		super(threadGroup, s, b);
		this.credentialIndex = -1;
	}

	@Override
	public void connect() {
		final boolean verbose = AtiNetConfProbe.verbose;
		AtiIPDDebug.msg(this.host, this.processor.name(), AtiNetConfCredentialProbe.labels[1]);
        while(true) {
            try {
                AtiIPDDebug.msg(this.host, this.processor.name(), String.valueOf(AtiNetConfCredentialProbe.labels[2]) + this.credentialIndex);
                super.connect();
                if(super.shouldExit) {
                    return;
                }
                ++this.credentialIndex;
                if(super.isConnected) {
                    break;
                }
                if(super.shouldExit && !verbose) {
                    break;
                }
                this.setCredential(this.nextCredential());
                if(this.getCredential() == null) {
                    break;
                }
            } catch(Exception e) {
                AtiIPDDebug.msg(this.host, this.processor.name(), String.valueOf(AtiNetConfCredentialProbe.labels[0]) + e);
                super.shouldExit = true;
                break;
            }
        }
        AtiIPDDebug.msg(this.host, this.processor.name(), AtiNetConfCredentialProbe.labels[3]);
	}

	void prepareCredential() {
		final AtiNetConfCredential atiNetConfCredential = new AtiNetConfCredential();
		if (this.credential2 != null) {
			atiNetConfCredential.setUserName(this.credential2.getUserName());
			atiNetConfCredential.setPassword(this.credential2.getPassword());
			atiNetConfCredential.setPort(this.credential2.getPort());
			this.credentialIndex = -1;
			if (AtiNetConfProbe.verbose) {
				atiNetConfCredential.setUserName(this.credentials.elementAt(0).getUserName());
				atiNetConfCredential.setPassword(this.credentials.elementAt(0).getPassword());
				atiNetConfCredential.setPort(this.credentials.elementAt(0).getPort());
				this.credentialIndex = 0;
			}
		}
		else {
			atiNetConfCredential.setUserName(this.credentials.elementAt(0).getUserName());
			atiNetConfCredential.setPassword(this.credentials.elementAt(0).getPassword());
			atiNetConfCredential.setPort(this.credentials.elementAt(0).getPort());
			this.credentialIndex = 0;
		}
		this.setCredential(atiNetConfCredential);
	}

	private AtiNetConfCredential nextCredential() {
		final boolean b = this.credentialIndex == this.credentials.size();
		if (b) {
			return null;
		}
		final AtiNetConfCredential atiNetConfCredential = new AtiNetConfCredential();
		atiNetConfCredential.setUserName(this.credentials.elementAt(this.credentialIndex).getUserName());
		atiNetConfCredential.setPassword(this.credentials.elementAt(this.credentialIndex).getPassword());
		atiNetConfCredential.setPort(this.credentials.elementAt(this.credentialIndex).getPort());
		return atiNetConfCredential;
	}

	@Override
	public void doWork() {
		if (super.isConnected) {
			try {
				final boolean legacyMode = super.legacyMode;
				if (!legacyMode) {
					boolean checkVersion10 = true;
					if (super.device.isVersion11()) {
						this.getCredential().setVersion1_1();
						checkVersion10 = AtiNetConfProbe.verbose;
					}
					if (checkVersion10 && super.device.isVersion10()) {
						this.getCredential().setVersion1_0();
					}
				}
				this.host.netconfCredentialVerified(this.getCredential());
				if (this.credentialIndex == 0) {
					AtiIPDDebug.msg(this.host, this.processor.name(), AtiNetConfCredentialProbe.labels[4]);
				}
			}
			catch (Exception exception) {
				AtiIPDDebug.msg(this.host, this.processor.name(), String.valueOf(AtiNetConfCredentialProbe.labels[5]) + exception);
			}
		}
	}

	// First step of decoding the string table: flips a single-character string with a fixed key.
	private static char[] toXorChars(final String s) {
		final char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			final char[] array = charArray;
			final int n = 0;
			array[n] ^= '}';
		}
		return charArray;
	}

	// Second step of decoding the string table: XORs each character with a five-byte rolling key.
	private static String xorDecode(final char[] array) {
		final int length = array.length;
		int i = 0;
		final char[] array2 = array;
		while (i < length) {
			final char[] array3 = array2;
			array3[i] ^= (char)((i % 5 != 0) ? ((i % 5 == 1) ? 'A' : ((i % 5 == 2) ? '\u000e' : ((i % 5 == 3) ? 'b' : '}'))) : 'c');
			++i;
		}
		return new String(array2).intern();
	}

	    private static final String[] labels = {
	            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
	        };

}
