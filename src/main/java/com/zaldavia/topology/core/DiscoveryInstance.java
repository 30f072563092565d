/*
 * Loads the shipments a discovery run recorded in this version's directory and compares them with
 * another version's. shipmentKeys loads on first use, and compare loads both instances that way
 * and writes the states into the shipment objects themselves. generateCompareHTML reads the table
 * as compare left it, so it belongs after compare. getShipment answers null until a load has
 * happened.
 */
package com.zaldavia.topology.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * One version of a discovery definition: a directory under the definition that holds the recorder
 * files (AtiIPDRecorder) a discovery run wrote, and the shipments read back from them.
 */
public class DiscoveryInstance extends VersionedObject {
	/**
	 * Keyed by node and type joined with a space, so a later record for the same node and type
	 * replaces an earlier one, even across files.
	 */
	private Hashtable<String, AtiFactoryShipment> shipments = null;

	public DiscoveryInstance(DiscoveryDefinition pDefinition, String pVersion) { super(pDefinition, pVersion); }

	public File getDataDirectory() { return getDirectory(); }

	/**
	 * Reads every recorder file in the data directory: each record is an object array whose second
	 * element names the category and whose third holds the data; shipments are kept by node and type.
	 */
	public void loadData() throws TopologyException {
		// A fresh table is built on every call, so reloading drops the missing shipments that
		// compare added.
		shipments = new Hashtable<String, AtiFactoryShipment>();
		File dir = getDataDirectory();
		if (dir == null || ! dir.isDirectory()) throw new TopologyException(String.valueOf(dir));

		File [] files = dir.listFiles();
		// Files are read in listFiles order, which the platform doesn't fix, so when two files
		// hold the same key the survivor depends on that order.
		for (int i = 0; i < files.length; ++i) {
			if (! files[i].isFile()) continue;

			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]))) {
				// The only exits are a short record or the end of the stream; the end throws
				// EOFException, which closes the file normally.
				for (;;) {
					Object [] record = (Object []) in.readObject();
					// A record shorter than three elements ends this file, and the rest of it is
					// skipped.
					if (record.length < 3) break;

					if (record[2] instanceof AtiFactoryShipment) {
						AtiFactoryShipment shipment = (AtiFactoryShipment) record[2];
						shipments.put(shipment.getNode() + " " + shipment.getType(), shipment);
					}
				}
			} catch (EOFException endOfFile) {
			} catch (Exception notARecorderFile) {
				// Any other failure, such as a file that isn't an object stream or a record that
				// isn't an Object[], is printed, and the next file is read.
				System.out.println(files[i].getName() + " " + notARecorderFile);
			}
		}
	}

	public Enumeration<String> shipmentKeys() throws TopologyException {
		if (shipments == null) loadData();

		return shipments.keys();
	}

	public AtiFactoryShipment getShipment(String pKey) { return shipments == null ? null : shipments.get(pKey); }

	/**
	 * Marks each shipment of this instance new, changed or unchanged against the other instance, adds
	 * the other's shipments this one lacks as missing, and prints one line a shipment.
	 */
	public void compare(DiscoveryInstance pOther) throws TopologyException {
		Enumeration<String> keys = shipmentKeys();
		Enumeration<String> otherKeys = pOther.shipmentKeys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			AtiFactoryShipment a = getShipment(key), b = pOther.getShipment(key);

			// A key found only here is new. Otherwise the two setCheckSum results decide: equal
			// means unchanged, different means changed.
			if (b == null) a.setNew();
			else if (a.setCheckSum() == b.setCheckSum()) a.setUnchanged();
			else a.setChanged();
		}
		// Shipments found only in pOther are marked missing on pOther's own objects and then
		// shared into this table, so the other instance carries the mark too.
		while (otherKeys.hasMoreElements()) {
			String key = otherKeys.nextElement();

			if (shipments.containsKey(key)) continue;
			AtiFactoryShipment b = pOther.getShipment(key);
			b.setMissing();
			shipments.put(key, b);
		}

		// A TreeSet sorts the keys, so the printout runs in string order of node, then type.
		for (String key : new TreeSet<String>(shipments.keySet())) System.out.println(stateOf(shipments.get(key)) + " " + key);
	}

	/**
	 * Writes compare.html into the instance directory: a table of the shipments with their state.
	 */
	public void generateCompareHTML() throws TopologyException {
		File file = new File(getDirectory(), "compare.html");

		// Without a charset, OutputStreamWriter writes in the platform default encoding.
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
			out.write("<html><body><table>");
			out.newLine();
			for (String key : new TreeSet<String>(shipments.keySet())) {
				AtiFactoryShipment s = shipments.get(key);
				out.write("<tr><td>" + s.getNode() + "</td><td>" + s.getType() + "</td><td>" + stateOf(s) + "</td></tr>");
				out.newLine();
			}
			out.write("</table></body></html>");
			out.newLine();
		} catch (Exception e) { throw new TopologyException(file + " " + e); }
	}

	/**
	 * The flags are checked in this order, so a shipment flagged more than one way reports the
	 * first that holds. With no flag set it counts as unchanged.
	 */
	private static String stateOf(AtiFactoryShipment pShipment) {
		if (pShipment.isNew()) return "new";
		if (pShipment.isChanged()) return "changed";
		if (pShipment.isMissing()) return "missing";
		return "unchanged";
	}
}
