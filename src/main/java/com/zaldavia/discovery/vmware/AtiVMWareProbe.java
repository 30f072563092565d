/*
 * Runs one host's VMware inventory probe on its own thread. run schedules a watchdog with the
 * processor's timeout. probe then tries each credential in turn, retrying failed connections up to
 * the processor's retry count, and read turns the accepted answer into data center objects. The
 * processor hears of the end from run and also from timeout. The stopped flag, set by close, ends
 * the credential loop and keeps failures after a timeout or cleanup from being reported.
 */
package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiVMWareDataCenter;
import com.zaldavia.discovery.domain.AtiVMWareDataStore;
import com.zaldavia.discovery.domain.AtiVMWareHostSystem;
import com.zaldavia.discovery.domain.AtiVMWareInterface;
import com.zaldavia.discovery.domain.AtiVMWareNetworkStorage;
import com.zaldavia.discovery.domain.AtiVMWareScsiDisk;
import com.zaldavia.discovery.domain.AtiVMWareVirtualMachine;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Asks one VMware host for its inventory: an HTTP GET of /inventory with each configured
 * "user:password" credential in turn (Basic authorization), until one is accepted.
 * The answer holds one tab separated record a line:
 * datacenter DC | host DC HOST | vm HOST VM | nic VM MAC IP... | datastore DC NAME ADDRESS DISK |
 * scsidisk DC NAME | networkstorage DC ADDRESS DATASTORE... | vmdatastore VM DATASTORE.
 * The data centers found are merged into the discovery's; the watchdog ends a host that does not answer.
 */
public class AtiVMWareProbe extends Thread {

	AtiIPDHost host;
	private AtiVMWareProcessor processor;
	private AtiVMWareWatchdog watchdog;
	/**
	 * This is volatile because close reads it from another thread while request may be blocked on
	 * the socket; closing the socket makes that blocked call fail.
	 */
	private volatile Socket socket;
	private volatile boolean stopped = false;

	public AtiVMWareProbe(ThreadGroup group, String name) {
		super(group, name);
	}

	public void setHostAndProcessor(AtiIPDHost host, AtiVMWareProcessor processor) {
		this.host = host;
		this.processor = processor;
	}

	public AtiIPDHost getHost() {
		return this.host;
	}

	@Override
	public void run() {
		this.watchdog = new AtiVMWareWatchdog(this, Math.max(0, this.processor.getTimeout()));
		this.watchdog.schedule();
		try {
			this.probe();
		} catch (Exception e) {
			if (!this.stopped)
				AtiIPDError.msg(this.host, this.processor.name(), "VMware inventory request failed", e);
		}
		if (!this.stopped)
			this.watchdog.stop(); // else the watchdog ended the probe and stops itself
		// This is reached whether probe succeeded, failed or was stopped.
		this.processor.finishedProbeForHost(this);
	}

	private void probe() throws Exception {
		// The port comes from the vmwarePort property, or 443 when it is unset.
		int port = this.processor.discovery.getProperties().getPropertyAsInt("vmwarePort", "443");
		Vector<String> credentials = this.processor.credentials();
		for (int c = 0; c < credentials.size() && !this.stopped; c++) {
			String credential = credentials.elementAt(c);
			Vector<String> inventory;
			// Attempts count from 0, so with a retry count of 2 a credential gets three
			// connections before the exception ends the whole probe. A refusal is an answer, not
			// an exception, so it is never retried.
			for (int attempt = 0;; attempt++) {
				try {
					inventory = this.request(port, credential);
					break;
				} catch (Exception e) {
					if (this.stopped || attempt >= this.processor.getRetries())
						throw e;
				}
			}
			if (inventory.isEmpty())
				continue; // refused
			// For "root:pw" this gives root and pw. Without a colon, sep is -1, so the user is
			// empty and the password is the whole string.
			int sep = credential.indexOf(':');
			this.host.vmwareCredentialVerified(credential.substring(0, Math.max(0, sep)), credential.substring(sep + 1));
			this.read(inventory);
			// The first accepted credential ends the probe, and later credentials are never tried.
			return;
		}
		if (!this.stopped)
			AtiIPDError.msg(this.host, this.processor.name(), "no VMware credential was accepted");
	}

	// Returns the inventory lines, an empty Vector when the credential is refused
	private Vector<String> request(int port, String credential) throws Exception {
		Socket s = new Socket();
		// The socket is stored before connect, so close can reach it at any stage.
		this.socket = s;
		try {
			s.connect(new InetSocketAddress(this.host.address(), port));
			OutputStream out = s.getOutputStream();
			// With HTTP/1.0 the server closes the connection after the body, and that end of
			// stream is what ends the body loop below.
			out.write(("GET /inventory HTTP/1.0\r\nHost: " + this.host.address() + "\r\nAuthorization: Basic "
					+ Base64.getEncoder().encodeToString(credential.getBytes(StandardCharsets.UTF_8))
					+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String status = in.readLine();
			if (status == null)
				throw new java.io.EOFException("no answer from " + this.host.address());
			AtiIPDDebug.msg(this.host, this.processor.name(), status);
			Vector<String> lines = new Vector<String>();
			// This skips the headers up to the blank line that precedes the body.
			for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
				// headers
			}
			// Any status without " 200", such as "HTTP/1.0 401 Unauthorized", returns the empty
			// Vector, which probe treats as a refused credential.
			if (!status.contains(" 200"))
				return lines;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.length() > 0)
					lines.add(line);
			}
			return lines;
		} finally {
			s.close();
		}
	}

	private void read(Vector<String> inventory) {
		// centers is the discovery's shared table, so access to it is synchronized. The other
		// three tables only link records within this answer, so a vm line must come after its host
		// line, and a nic or vmdatastore line after its vm and datastore lines.
		Hashtable<String, AtiVMWareDataCenter> centers = this.processor.discovery.dataCenters;
		Hashtable<String, AtiVMWareHostSystem> hostSystems = new Hashtable<String, AtiVMWareHostSystem>();
		Hashtable<String, AtiVMWareVirtualMachine> machines = new Hashtable<String, AtiVMWareVirtualMachine>();
		Hashtable<String, AtiVMWareDataStore> stores = new Hashtable<String, AtiVMWareDataStore>();
		for (int i = 0; i < inventory.size(); i++) {
			String[] f = inventory.elementAt(i).split("\t");
			AtiVMWareDataCenter dc = null;
			synchronized (centers) {
				// vm, nic and vmdatastore lines name a host or a machine in f[1], not a data
				// center, so only the other kinds look one up. A data center name seen for the
				// first time is created and shared.
				if (f.length > 1 && !f[0].equals("vm") && !f[0].equals("nic") && !f[0].equals("vmdatastore")) {
					dc = centers.get(f[1]);
					if (dc == null) {
						dc = new AtiVMWareDataCenter();
						dc.setName(f[1]);
						centers.put(f[1], dc);
					}
				}
			}
			if (f[0].equals("host") && f.length > 2) {
				AtiVMWareHostSystem hs = new AtiVMWareHostSystem();
				hs.setName(f[2]);
				dc.addHostSystem(hs);
				hostSystems.put(f[2], hs);
			} else if (f[0].equals("vm") && f.length > 2 && hostSystems.get(f[1]) != null) {
				AtiVMWareVirtualMachine vm = new AtiVMWareVirtualMachine();
				vm.setName(f[2]);
				hostSystems.get(f[1]).addVM(vm);
				machines.put(f[2], vm);
			} else if (f[0].equals("nic") && f.length > 2 && machines.get(f[1]) != null) {
				AtiVMWareInterface nic = machines.get(f[1]).addInterface(f[2]);
				for (int a = 3; nic != null && a < f.length; a++)
					nic.addIP(f[a]);
			} else if (f[0].equals("datastore") && f.length > 2) {
				AtiVMWareDataStore ds = new AtiVMWareDataStore();
				ds.setName(f[2]);
				ds.storageAddress = f.length > 3 ? f[3] : null;
				ds.diskName = f.length > 4 ? f[4] : null;
				dc.addDataStore(ds);
				stores.put(f[2], ds);
			} else if (f[0].equals("scsidisk") && f.length > 2) {
				AtiVMWareScsiDisk disk = new AtiVMWareScsiDisk();
				disk.setName(f[2]);
				dc.addScsiDisk(disk);
			} else if (f[0].equals("networkstorage") && f.length > 2) {
				AtiVMWareNetworkStorage ns = dc.getNetworkStorage(f[2]);
				if (ns == null) {
					ns = new AtiVMWareNetworkStorage();
					ns.setName(f[2]);
					ns.addIP(f[2]);
					dc.addNetworkStorage(f[2], ns);
				}
				for (int a = 3; a < f.length; a++)
					if (stores.get(f[a]) != null)
						ns.addDataStore(stores.get(f[a]));
			} else if (f[0].equals("vmdatastore") && f.length > 2 && machines.get(f[1]) != null
					&& stores.get(f[2]) != null) {
				machines.get(f[1]).addDataStore(stores.get(f[2]));
			}
		}
		AtiIPDDebug.msg(this.host, this.processor.name(), "VMware inventory: " + hostSystems.size()
				+ " host systems, " + machines.size() + " virtual machines");
	}

	/** Called by the watchdog when the host did not answer in time */
	void timeout() {
		AtiIPDError.msg(this.host, this.processor.name(), "VMware host did not answer in time");
		// Closing the socket makes a blocked request fail. The stopped flag then keeps run from
		// reporting that failure as an error.
		this.close();
		this.processor.finishedProbeForHost(this);
	}

	public void cleanup() {
		// This is for ending the probe from outside: the watchdog is stopped, the socket is
		// closed, and stopped silences any error report from run.
		if (this.watchdog != null)
			this.watchdog.stop();
		this.close();
	}

	private void close() {
		this.stopped = true;
		try {
			// Any failure to close is ignored, since the probe is ending either way.
			if (this.socket != null)
				this.socket.close();
		} catch (Exception e) {
		}
	}
}
