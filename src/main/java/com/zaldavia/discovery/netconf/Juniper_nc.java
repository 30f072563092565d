/*
 * Turns a device's NETCONF configuration reply into discovery objects on the host node: traffic
 * policers and their bindings to interfaces, VLANs and the interfaces and ports that carry them,
 * link aggregators built from interface options, the local BGP session, and BGP groups with their
 * peers. doWork checks setup, reloads VLANs saved by an earlier run into the two VLAN maps, may
 * set a flag that turns off aggregate parsing, runs one command and passes its node set to
 * parseResult. parseResult handles one configuration section per try block, so a failure in one
 * section does not stop the later ones. Policers must be parsed before their bindings, because
 * bindings look policers up by name in a map that parsePolicers fills. getOrCreateVlan is the
 * single place VLANs are made, so saved VLANs, the VLAN list and interface units all share one
 * object per key.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiBGPGroup;
import com.zaldavia.discovery.domain.AtiBGPPeer;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregation;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregationInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDTrafficPolicer;
import com.zaldavia.discovery.domain.AtiIPDTrafficPolicerInterface;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.tailf.jnc.Element;
import com.tailf.jnc.ElementChildrenIterator;
import com.tailf.jnc.NodeSet;
import com.tailf.jnc.YangXMLParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * @file Juniper_nc.java
 * Juniper focused Netconf configuration parsing: vlans, link aggregation, traffic policers and BGP.
 */
public class Juniper_nc extends AtiNetConfVendorCode implements AtiFactoryNames {
	
	/**
	 * Set by doWork when its saved vendor info entry is present; while true, parseInterfaces skips
	 * aggregate membership but still parses each interface's units.
	 */
	boolean skipInterfaceConfig = false;
	/**
	 * VLANs keyed by VLAN index text, filled by indexSavedVlans and getOrCreateVlan; it is kept in
	 * step with vlansByName so that a hit in either map returns the same VLAN object.
	 */
	Hashtable<String,AtiIPDVLAN> vlansByIndex = new Hashtable<String,AtiIPDVLAN>();
	/**
	 * VLANs keyed by name, the second lookup getOrCreateVlan tries when the index lookup misses.
	 */
	Hashtable<String,AtiIPDVLAN> vlansByName = new Hashtable<String,AtiIPDVLAN>();
	/** link aggregation object of the host, created with the first aggregator */
	AtiIPDLinkAggregation linkAggregation = null;
	/** link aggregators found on interfaces, keyed by aggregator name */
	Hashtable<String,AtiIPDLinkAggregator> linkAggregators;
	/**
	 * Policers keyed by name; it stays null until parsePolicers records its first policer, and
	 * parsePolicerBindings returns at once while it is null, so with no policers no bindings are
	 * made.
	 */
	Hashtable<String,AtiIPDTrafficPolicer> trafficPolicers;
	/**
	 * Peers keyed by remote address; parseBgpPeers reuses an entry found here instead of building
	 * a new peer.
	 */
	Hashtable<String,AtiBGPPeer> bgpPeers = new Hashtable<String,AtiBGPPeer>();
	
	 /**
	  * Text table used by index throughout the class as element names, attribute values, property
	  * keys and debug text; it is filled once in the static block below.
	  */
	 private static final String[] strings;
	    static final String lookupKeySecondary;
	    static final String lookupKeyPrimary;

	    static {
	        // Every one of the 181 slots, indexes 0 through 180, is filled by passing a literal
	        // through toXorChars and then decodeStrings; the array is assigned to strings only
	        // after all slots are set.
	        String[] array = new String[181];
	        lookupKeySecondary = decodeStrings(toXorChars(""));
	        lookupKeyPrimary = decodeStrings(toXorChars(""));
	        array[0] = decodeStrings(toXorChars(""));
	        array[1] = decodeStrings(toXorChars(""));
	        array[2] = decodeStrings(toXorChars(""));
	        array[3] = decodeStrings(toXorChars(""));
	        array[4] = decodeStrings(toXorChars(""));
	        array[5] = decodeStrings(toXorChars(""));
	        array[6] = decodeStrings(toXorChars(""));
	        array[7] = decodeStrings(toXorChars(""));
	        array[8] = decodeStrings(toXorChars(""));
	        array[9] = decodeStrings(toXorChars(""));
	        array[10] = decodeStrings(toXorChars(""));
	        array[11] = decodeStrings(toXorChars(""));
	        array[12] = decodeStrings(toXorChars(""));
	        array[13] = decodeStrings(toXorChars(""));
	        array[14] = decodeStrings(toXorChars(""));
	        array[15] = decodeStrings(toXorChars(""));
	        array[16] = decodeStrings(toXorChars(""));
	        array[17] = decodeStrings(toXorChars(""));
	        array[18] = decodeStrings(toXorChars(""));
	        array[19] = decodeStrings(toXorChars(""));
	        array[20] = decodeStrings(toXorChars(""));
	        array[21] = decodeStrings(toXorChars(""));
	        array[22] = decodeStrings(toXorChars(""));
	        array[23] = decodeStrings(toXorChars(""));
	        array[24] = decodeStrings(toXorChars(""));
	        array[25] = decodeStrings(toXorChars(""));
	        array[26] = decodeStrings(toXorChars(""));
	        array[27] = decodeStrings(toXorChars(""));
	        array[28] = decodeStrings(toXorChars(""));
	        array[29] = decodeStrings(toXorChars(""));
	        array[30] = decodeStrings(toXorChars(""));
	        array[31] = decodeStrings(toXorChars(""));
	        array[32] = decodeStrings(toXorChars(""));
	        array[33] = decodeStrings(toXorChars(""));
	        array[34] = decodeStrings(toXorChars(""));
	        array[35] = decodeStrings(toXorChars(""));
	        array[36] = decodeStrings(toXorChars(""));
	        array[37] = decodeStrings(toXorChars(""));
	        array[38] = decodeStrings(toXorChars(""));
	        array[39] = decodeStrings(toXorChars(""));
	        array[40] = decodeStrings(toXorChars(""));
	        array[41] = decodeStrings(toXorChars(""));
	        array[42] = decodeStrings(toXorChars(""));
	        array[43] = decodeStrings(toXorChars(""));
	        array[44] = decodeStrings(toXorChars(""));
	        array[45] = decodeStrings(toXorChars(""));
	        array[46] = decodeStrings(toXorChars(""));
	        array[47] = decodeStrings(toXorChars(""));
	        array[48] = decodeStrings(toXorChars(""));
	        array[49] = decodeStrings(toXorChars(""));
	        array[50] = decodeStrings(toXorChars(""));
	        array[51] = decodeStrings(toXorChars(""));
	        array[52] = decodeStrings(toXorChars(""));
	        array[53] = decodeStrings(toXorChars(""));
	        array[54] = decodeStrings(toXorChars(""));
	        array[55] = decodeStrings(toXorChars(""));
	        array[56] = decodeStrings(toXorChars(""));
	        array[57] = decodeStrings(toXorChars(""));
	        array[58] = decodeStrings(toXorChars(""));
	        array[59] = decodeStrings(toXorChars(""));
	        array[60] = decodeStrings(toXorChars(""));
	        array[61] = decodeStrings(toXorChars(""));
	        array[62] = decodeStrings(toXorChars(""));
	        array[63] = decodeStrings(toXorChars(""));
	        array[64] = decodeStrings(toXorChars(""));
	        array[65] = decodeStrings(toXorChars(""));
	        array[66] = decodeStrings(toXorChars(""));
	        array[67] = decodeStrings(toXorChars(""));
	        array[68] = decodeStrings(toXorChars(""));
	        array[69] = decodeStrings(toXorChars(""));
	        array[70] = decodeStrings(toXorChars(""));
	        array[71] = decodeStrings(toXorChars(""));
	        array[72] = decodeStrings(toXorChars(""));
	        array[73] = decodeStrings(toXorChars(""));
	        array[74] = decodeStrings(toXorChars(""));
	        array[75] = decodeStrings(toXorChars(""));
	        array[76] = decodeStrings(toXorChars(""));
	        array[77] = decodeStrings(toXorChars(""));
	        array[78] = decodeStrings(toXorChars(""));
	        array[79] = decodeStrings(toXorChars(""));
	        array[80] = decodeStrings(toXorChars(""));
	        array[81] = decodeStrings(toXorChars(""));
	        array[82] = decodeStrings(toXorChars(""));
	        array[83] = decodeStrings(toXorChars(""));
	        array[84] = decodeStrings(toXorChars(""));
	        array[85] = decodeStrings(toXorChars(""));
	        array[86] = decodeStrings(toXorChars(""));
	        array[87] = decodeStrings(toXorChars(""));
	        array[88] = decodeStrings(toXorChars(""));
	        array[89] = decodeStrings(toXorChars(""));
	        array[90] = decodeStrings(toXorChars(""));
	        array[91] = decodeStrings(toXorChars(""));
	        array[92] = decodeStrings(toXorChars(""));
	        array[93] = decodeStrings(toXorChars(""));
	        array[94] = decodeStrings(toXorChars(""));
	        array[95] = decodeStrings(toXorChars(""));
	        array[96] = decodeStrings(toXorChars(""));
	        array[97] = decodeStrings(toXorChars(""));
	        array[98] = decodeStrings(toXorChars(""));
	        array[99] = decodeStrings(toXorChars(""));
	        array[100] = decodeStrings(toXorChars(""));
	        array[101] = decodeStrings(toXorChars(""));
	        array[102] = decodeStrings(toXorChars(""));
	        array[103] = decodeStrings(toXorChars(""));
	        array[104] = decodeStrings(toXorChars(""));
	        array[105] = decodeStrings(toXorChars(""));
	        array[106] = decodeStrings(toXorChars(""));
	        array[107] = decodeStrings(toXorChars(""));
	        array[108] = decodeStrings(toXorChars(""));
	        array[109] = decodeStrings(toXorChars(""));
	        array[110] = decodeStrings(toXorChars(""));
	        array[111] = decodeStrings(toXorChars(""));
	        array[112] = decodeStrings(toXorChars(""));
	        array[113] = decodeStrings(toXorChars(""));
	        array[114] = decodeStrings(toXorChars(""));
	        array[115] = decodeStrings(toXorChars(""));
	        array[116] = decodeStrings(toXorChars(""));
	        array[117] = decodeStrings(toXorChars(""));
	        array[118] = decodeStrings(toXorChars(""));
	        array[119] = decodeStrings(toXorChars(""));
	        array[120] = decodeStrings(toXorChars(""));
	        array[121] = decodeStrings(toXorChars(""));
	        array[122] = decodeStrings(toXorChars(""));
	        array[123] = decodeStrings(toXorChars(""));
	        array[124] = decodeStrings(toXorChars(""));
	        array[125] = decodeStrings(toXorChars(""));
	        array[126] = decodeStrings(toXorChars(""));
	        array[127] = decodeStrings(toXorChars(""));
	        array[128] = decodeStrings(toXorChars(""));
	        array[129] = decodeStrings(toXorChars(""));
	        array[130] = decodeStrings(toXorChars(""));
	        array[131] = decodeStrings(toXorChars(""));
	        array[132] = decodeStrings(toXorChars(""));
	        array[133] = decodeStrings(toXorChars(""));
	        array[134] = decodeStrings(toXorChars(""));
	        array[135] = decodeStrings(toXorChars(""));
	        array[136] = decodeStrings(toXorChars(""));
	        array[137] = decodeStrings(toXorChars(""));
	        array[138] = decodeStrings(toXorChars(""));
	        array[139] = decodeStrings(toXorChars(""));
	        array[140] = decodeStrings(toXorChars(""));
	        array[141] = decodeStrings(toXorChars(""));
	        array[142] = decodeStrings(toXorChars(""));
	        array[143] = decodeStrings(toXorChars(""));
	        array[144] = decodeStrings(toXorChars(""));
	        array[145] = decodeStrings(toXorChars(""));
	        array[146] = decodeStrings(toXorChars(""));
	        array[147] = decodeStrings(toXorChars(""));
	        array[148] = decodeStrings(toXorChars(""));
	        array[149] = decodeStrings(toXorChars(""));
	        array[150] = decodeStrings(toXorChars(""));
	        array[151] = decodeStrings(toXorChars(""));
	        array[152] = decodeStrings(toXorChars(""));
	        array[153] = decodeStrings(toXorChars(""));
	        array[154] = decodeStrings(toXorChars(""));
	        array[155] = decodeStrings(toXorChars(""));
	        array[156] = decodeStrings(toXorChars(""));
	        array[157] = decodeStrings(toXorChars(""));
	        array[158] = decodeStrings(toXorChars(""));
	        array[159] = decodeStrings(toXorChars(""));
	        array[160] = decodeStrings(toXorChars(""));
	        array[161] = decodeStrings(toXorChars(""));
	        array[162] = decodeStrings(toXorChars(""));
	        array[163] = decodeStrings(toXorChars(""));
	        array[164] = decodeStrings(toXorChars(""));
	        array[165] = decodeStrings(toXorChars(""));
	        array[166] = decodeStrings(toXorChars(""));
	        array[167] = decodeStrings(toXorChars(""));
	        array[168] = decodeStrings(toXorChars(""));
	        array[169] = decodeStrings(toXorChars(""));
	        array[170] = decodeStrings(toXorChars(""));
	        array[171] = decodeStrings(toXorChars(""));
	        array[172] = decodeStrings(toXorChars(""));
	        array[173] = decodeStrings(toXorChars(""));
	        array[174] = decodeStrings(toXorChars(""));
	        array[175] = decodeStrings(toXorChars(""));
	        array[176] = decodeStrings(toXorChars(""));
	        array[177] = decodeStrings(toXorChars(""));
	        array[178] = decodeStrings(toXorChars(""));
	        array[179] = decodeStrings(toXorChars(""));
	        array[180] = decodeStrings(toXorChars(""));
	        strings = array;
	    }
	

	/**
	 * @see com.zaldavia.discovery.netconf.AtiNetConfVendorCode#doWork()
	 */
	@Override
	protected void doWork() {
		// When setup fails, nothing is queried or parsed.
		if (!setUpForWork()) {
			return;
		}

		// Any non-null value under this key means VLANs were saved by an earlier run, and they are
		// loaded into the maps before parsing so that getOrCreateVlan reuses them instead of
		// creating duplicates.
		Object vlanlist = ((AtiIPDHost) host).node.savedVendorInfo().get(strings[94]);
		if ( vlanlist!=null ) {
			debug(strings[98]);
			indexSavedVlans();
		}
		
		// Only the presence of this entry matters, not its value; it disables aggregate parsing
		// for the whole run.
		Object nosave = ((AtiIPDHost) host).node.savedVendorInfo().get(strings[97]);
		if (nosave!=null) {
			debug(strings[96]);
			this.skipInterfaceConfig = true;
		}		

		// One command produces the whole configuration; a null result ends the work without any
		// error reported here.
		NodeSet results = executeCommand(strings[95]);
		if (results==null) {
			return;
		}
		
		parseResult(results);
	}

	/**
	 * @see com.zaldavia.discovery.netconf.AtiNetConfVendorCode#name()
	 */
	@Override
	protected String name() {
		// The name is a fixed entry of the text table.
		return strings[114];
	}	
	
	
	// indexes the vlans saved from a previous run by name and by vlan index
	void indexSavedVlans() {
    // With verbose off, each loop pass either checks whether another saved VLAN remains or stores
    // one, and the checkNext flag switches between the two. Trace for two saved VLANs: n=0 check
    // passes, store VLAN 0, n=1 check passes, store VLAN 1, n=2 check fails, log the count and
    // return.
    boolean z = AtiNetConfProbe.verbose;
    // The saved list is read under a different key from the one doWork tests, and it is cast
    // straight to Vector.
    Vector vlans = (Vector) ((AtiIPDHost) this.probe.host()).node.savedVendorInfo().get(strings[115]);
    int n = 0;
    boolean checkNext = true;
    if (z) {
        checkNext = false;
    }
    while (true) {
        Object next;
        if (checkNext) {
            if (n < vlans.size()) {
                checkNext = false;
                continue;
            }
            next = this;
            if (!z) {
                debug(new StringBuilder(strings[116]).append(vlans.size()).toString());
                if (AtiIPDManagedObject.counter != 0) {
                    AtiNetConfProbe.verbose = !z;
                }
                return;
            }
        } else {
            next = vlans.elementAt(n);
        }
        AtiIPDVLAN vlan = (AtiIPDVLAN) next;
        // Each saved VLAN goes into both maps; a later VLAN with the same name or index replaces
        // the earlier one in that map, and because Hashtable rejects null keys, a VLAN lacking a
        // name or an index throws here.
        this.vlansByName.put(vlan.name(), vlan);
        this.vlansByIndex.put(vlan.vlanIndex(), vlan);
        n++;
        checkNext = true;
    }
}
	
	
    /**
     * Quick and dirty testing of vlan/trafficpolicer parsing
     */
    public static void main(String[] args) {
        // Test driver: it reads a file whose path comes from the text table, applies text
        // replacements to it, parses the result with the JNC YANG XML parser, and runs the
        // policer, binding and interface parsers on sections of the parsed tree.
        boolean z = AtiNetConfProbe.verbose;
        Juniper_nc juniper = new Juniper_nc();
		String xml = readFile(strings[42]);
		// Twelve entries read as six search and replacement pairs: i moves by 2, so the first pass
		// replaces entry 0 with entry 1, the next replaces 2 with 3, and so on until i reaches 12;
		// they are applied in order, so a later search also sees text produced by an earlier
		// replacement.
		String[] stringArray = {strings[43], strings[47], strings[44], strings[40], strings[54],
				strings[38], strings[48], strings[41], strings[39], strings[52], strings[55],
				strings[49]};
        int i = 0;
        boolean checkNext = true;
        if (z) {
            checkNext = false;
        }
        while (true) {
            if (checkNext) {
                if (i < stringArray.length) {
                    checkNext = false;
                    continue;
                }
                if (!z) {
                    StringReader reader = new StringReader(xml);
                    InputSource is = new InputSource(reader);
                    Element.setDebugLevel(4);
                    try {
                        YangXMLParser yxp = new YangXMLParser();
                        Element data = yxp.parse(is);
                        // getFirst picks the section straight from the parsed root; any exception
                        // here or in the later calls, including one from a missing section, is
                        // caught below and printed.
                        juniper.parsePolicers(data.getFirst(strings[46]));
                        // The count assumes parsePolicers created the map, which happens only when
                        // at least one policer was found.
                        System.out.println(new StringBuilder(strings[45]).append(juniper.trafficPolicers.size()).toString());
                        juniper.parsePolicerBindings(data.getFirst(strings[53]));
                        juniper.parseInterfaces(data.getFirst(strings[51]));
                    } catch (Exception exception1) {
                        System.out.println(new StringBuilder(strings[50]).append(exception1).toString());
                    }
                    return;
                }
            } else {
                // pairs of search / replacement strings
                xml = xml.replace(stringArray[i], stringArray[i+1]);
            }
            i += 2;
            checkNext = true;
        }
    }

	/**
	 * @param name file to read
	 * @return file contents, null if it could not be read
	 */
    private static String readFile(String name) {
        // Reads the whole file into one buffer sized from File.length(); on an IOException the
        // stack trace is printed and null is returned.
        String result = null;
        File config = new File(name);
        FileReader fr = null;
        try {
            fr = new FileReader(config);
            char[] chars = new char[(int) config.length()];
            fr.read(chars, 0, (int) config.length());
            result = new String(chars);
            // The reader is closed here and again in the finally block; a second close of an
            // already closed reader has no effect, and any exception from it is swallowed.
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (!(fr == null)) {
                try {
                    fr.close();
                } catch (Exception ex1) {
                    // ignored
                }
            }
        }
        return result;
    }	
	
	/**
	 * Parses the configuration returned by the device
	 * @param results configuration
	 */
    protected void parseResult(NodeSet results) {
        boolean z = AtiNetConfProbe.verbose;
        // A null or empty reply is reported as an error, and nothing else is parsed.
        if (results == null || results.isEmpty()) {
            error(strings[167], null);
            return;
        }
		// The raw reply is saved as a report only when detailed logging is on and the raw text is
		// available.
		if (this.probe.logDetails && results.rawResult != null) {
		    this.probe.saveReport(strings[154], results.rawResult);
		}
        // Only the first element of the node set is examined; each section below is found under it
        // by getFromTop with three names, and a null result means that section is skipped.
        Element topdata = results.first();
        try {
            // Policers come first because the binding step below resolves policer names through
            // trafficPolicers.
            Element children = getFromTop(topdata, strings[152], strings[148], strings[160]);
            if (children != null) {
                parsePolicers(children);
            }
        } catch (Exception e) {
            error(strings[147], e);
        }

        try {
        	// Bindings are attempted only after at least one policer was parsed; with none, the
        	// map is still null.
        	if (this.trafficPolicers != null) {
        		debug(new StringBuilder(strings[162]).append(this.trafficPolicers.size()).toString());
        		Element children = getFromTop(topdata, strings[170], strings[169], strings[151]);
        		if (children != null) {
        			parsePolicerBindings(children);
        		}
        	}
		} catch (Exception e2) {
            error(strings[159], e2);
		}
    	
        try {
            // The VLAN list is parsed before interfaces, so VLANs named in the list already exist
            // in the maps when interface units refer to them.
            Element children = getFromTop(topdata, strings[139], strings[145], strings[142]);
            if (children == null) {
                debug(strings[166]);
            }
            if (children != null || z) {
                parseVlanList(children);
            }
        } catch (Exception e3) {
            error(strings[153], e3);
        }

		try {
		    // Interface parsing covers aggregate membership and the VLANs of each unit; it depends
		    // on the host node already knowing the interfaces by name.
		    Element children = getFromTop(topdata, strings[141], strings[143], strings[157]);
		    if (children != null) {
		        parseInterfaces(children);
		    }
		} catch (Exception e4) {
		    error(strings[164], e4);
		}

        try {
            // When the node already runs BGP, the local session is not applied again and only a
            // debug line is written.
            boolean doesBGP = ((AtiIPDHost) this.host).node.doesBGP();
            if (doesBGP) {
                debug(strings[155]);
            }
            if (!doesBGP || z) {
                Element children = getFromTop(topdata, strings[158], strings[146], strings[140]);
                if (children != null) {
                    // The session is applied only when both the AS element and the second element
                    // are present in this section.
                    Element asn = children.getFirst(strings[168]);
                    if (asn != null) {
                        Element id = children.getFirst(strings[150]);
                        if (id != null) {
                            applyBgpSession(asn, id);
                        }
                    }
                }
            }
        } catch (Exception bgpsessiError) {
            error(strings[149], bgpsessiError);
        }
	   
        try {
            // BGP groups are parsed whether or not the node already runs BGP, each one becoming a
            // managed object on the node.
            Element children = getFromTop(topdata, strings[144], strings[156], strings[161]);
            if (children != null) {
                Element groups = children.getFirst(strings[163]);
                if (groups != null) {
                    parseBgpGroups(groups);
                }
            }
        } catch (Exception bgpgroupsError) {
            error(strings[165], bgpgroupsError);
        }
    }
	
    
    /**
     * Records the local BGP session settings on the host node and marks it as running BGP
     * @param local_as element holding the local autonomous system
     * @param local_interface element holding the local interface settings
     */
    private void applyBgpSession(Element local_as, Element local_interface) {
        // The AS text is the element's own value, and the id is read from a field of the second
        // element; if either is null, nothing is recorded and the node is not marked as running
        // BGP.
        String autonomousSystem = (String) local_as.getValue();
        String id = valueOfField(local_interface, strings[179], null);
        if (autonomousSystem==null || id==null) {
        	return;
        }
        ((AtiIPDHost) this.host).node.setProperty(strings[177], autonomousSystem);
        ((AtiIPDHost) this.host).node.setProperty(strings[178], id);
        // Both properties are set before doesBGP(true), so a later parseResult on the same node
        // sees BGP as running and skips this step.
        debug(new StringBuilder(strings[180]).append(autonomousSystem).append(strings[176]).append(id).toString());  
        ((AtiIPDHost) this.host).node.doesBGP(true);
    }
    
    /**
	 * @param configuration
	 */
	private void parseBgpGroups(Element configuration) {
    // With verbose off, each pass either checks the iterator or handles one group, with b8
    // switching between the two; the method returns when no group is left.
    boolean z = AtiNetConfProbe.verbose;

    ElementChildrenIterator eci = configuration.iterator(strings[86]);
    boolean b8 = true;
    if (z) {
        b8 = false;
    }
    while (true) {
        if (b8) {
            if (!eci.hasNext()) {
                if (!z) {
                    return;
                }
            } else {
                b8 = false;
            }
        } 
        else {
        	Element group = eci.next();
            // A group without a name is skipped, and the loop moves on to the next group.
            String name = valueOfField(group, strings[87], null);
            if (name == null && !z) {
                b8 = true;
            } 
            else {
                // The type is read with a table entry as the third argument, while the name and AS
                // are read with null, so only the AS is checked for null before being stored.
                String type = valueOfField(group, strings[83], strings[89]);
                String as = valueOfField(group, strings[85], null);
                debug(new StringBuilder(strings[88])
                            .append(name)
                            .append(strings[90])
                            .append(type)
                            .append(strings[93])
                            .append(as)
                            .toString()
                );

                // create the group
                AtiBGPGroup bgpgroup = new AtiBGPGroup();
                // The group is added to the node before its neighbours are processed, so it exists
                // as a managed object even when it has no peers.
                bgpgroup.setProperty(strings[92], name);
                bgpgroup.setProperty(strings[91], type);
                if (as!=null) {
                    bgpgroup.setProperty(strings[84], as);
                }
                ((AtiIPDHost) this.host).node.addMO(bgpgroup);

                parseBgpPeers(group, bgpgroup);
                b8 = true;
            }        	
        }
    }
}
	
	/**
	 * @param bgpgroup
	 */
	private void parseBgpPeers(Element bgpgroup, AtiBGPGroup group) {
	    // Same check-or-process loop as parseBgpGroups, here over the neighbour entries of one
	    // group element.
	    boolean z = AtiNetConfProbe.verbose;
	    boolean z2 = true;
	
	    // iterate the neighbors
	    ElementChildrenIterator subgroupiter = bgpgroup.iterator(strings[127]);
	    if (z) {
	        z2 = false;
	    }
	    while (true) {
	        if (z2) {
	            if (!subgroupiter.hasNext()) {
	                if (!z) {
	                    return;
	                }
	            } else {
	                z2 = false;
	            }
	        } 
	        else{
		        Element neighbor = subgroupiter.next();
		        String remoteIp = valueOfField(neighbor, strings[120], null);
		        // A neighbour without a remote address is skipped, because that address is the key
		        // into bgpPeers.
		        if (remoteIp == null && !z) {
		            z2 = true;
		        } else {
		            String description = valueOfField(neighbor, strings[125], null);
		            String neighborAs = valueOfField(neighbor, strings[121], null);
		            String localIp = valueOfField(neighbor, strings[122], null);
		            debug(
		                new StringBuilder(strings[124])
		                    .append(remoteIp)
		                    .append(strings[126])
		                    .append(neighborAs)
		                    .append(strings[128])
		                    .append(localIp)
		                    .append(strings[119])
		                    .append(description)
		                    .toString()
		            );
		            // An existing peer with this remote address is reused without its properties
		            // being updated; a new peer always gets the remote address, and it gets the
		            // local address, AS and description only when they are present.
		            AtiBGPPeer peer = this.bgpPeers.get(remoteIp);
		            if (peer == null) {
		                peer = new AtiBGPPeer();
		                peer.setProperty(strings[117], remoteIp);
		                if (localIp != null) {
		                    peer.setProperty(strings[129], localIp);
		                }
		                if (neighborAs != null) {
		                    peer.setProperty(strings[123], neighborAs);
		                }
		                if (description != null) {
		                    peer.setProperty(strings[118], description);
		                }
		            }
		            // associate this peer with the BGPGroup 
		            group.addPeer(peer);  
		
		            z2 = true;
		        }
	        }
	    }
	}

    /**
	 * @param vlans element holding the vlan entries
	 */
    private void parseVlanList(Element vlans) {
        // With verbose off, the loop returns as soon as the iterator is exhausted; each entry
        // yields one call to getOrCreateVlan.
        boolean z = AtiNetConfProbe.verbose;
        ElementChildrenIterator iter = vlans.iterator(strings[12]);
        boolean done = true;
        if (z) {
            done = false;
        }
        while (true) {
            if (done) {
                if (iter.hasNext()) {
                    done = false;
                } else {
                    return;
                }
	        } else {
	            Element vlan = iter.next();
	            // The id child is required: a missing child throws, and parseResult's catch then
	            // ends the rest of the list.
	            String idText = (String) vlan.getChild(strings[13]).getValue();
	
	            String nameText = null;
	            try {
	            	// name is optional
	                nameText = (String) vlan.getChild(strings[11]).getValue();
	            } catch (Exception ex) {
	                // Any exception while reading the name, including a missing child, makes the
	                // id text stand in as the name.
	                nameText = idText;
	            }
	            // getOrCreateVlan returns an existing VLAN when either key is already in the maps;
	            // with no name, both arguments are the id text.
	            getOrCreateVlan(nameText, idText);
	            done = true;
	        }
        }
    }    	
	
    /**
	 * @param interfaces element holding the interface entries
	 */
    private void parseInterfaces(Element interfaces) {
        // With verbose off, each interface entry must carry a name child, must not have the marked
        // attribute value, and must already be known to the node; otherwise it is skipped.
        boolean z = AtiNetConfProbe.verbose;
        ElementChildrenIterator iter = interfaces.iterator(strings[31]);
        boolean done = true;
        if (z) {
            done = false;
        }
        while (true) {
            if (done) {
                if (iter.hasNext()) {
                    done = false;
                } else if (!z) {
                    return;
                }
            } else {
                Element ifRec = iter.next();
                String ifName = (String) ifRec.getChild(strings[32]).getValue();
                // Entries whose attribute matches this table pair are logged and skipped, along
                // with all of their units.
                if (hasAttributeWithValue(ifRec, strings[36], strings[30])) {
                	debug(new StringBuilder(strings[37]).append(ifName).toString());
                	if (!z) {
                		done = true;
                		continue;
                	}
                }
				
				// ensure interface has been discovered
				AtiIPDInterface atiIf = ((AtiIPDHost) this.host).node.interfaceWithIfName(ifName);
                // Aggregates and unit VLANs hang off interfaces found in discovery; a name the
                // node does not know is not created here.
                if (atiIf == null) {
                    debug(new StringBuilder(strings[34]).append(ifName).toString());
                    if (!z) {
                        done = true;
                        continue;
                    }
                }

                // check if interface belongs to link-aggregation group
                if (!this.skipInterfaceConfig) {
                    // Two different option children can each name an aggregate, and each one
                    // present adds its own membership through parseAggregateMember.
                    Element tagged = ifRec.getChild(strings[35]);
                    if (tagged != null) {
                        parseAggregateMember(atiIf, ifName, tagged);

                    }
                    
                    tagged = ifRec.getChild(strings[33]);
                    if (tagged != null) {
                        parseAggregateMember(atiIf, ifName, tagged);
                    }
                }
                // parse the units of this interface
                parseInterfaceUnits(ifRec, ifName, atiIf);
                done = true;
            }
        }        
    }

    /**
     * Handle list of interface units for the parent ifRec
     * @param ifRec Juniper Interfaces sub Element 
     * @param baseName - base port name of the parent interface
     * @param parent - AtiIPDInterface already identified by baseName 
     */
    private void parseInterfaceUnits(Element ifRec, String baseName, AtiIPDInterface parent) {
		// With verbose off, a unit is skipped when it has no name child, when its attribute marks
		// it, or when no node interface matches the joined unit name.
		boolean verbose = AtiNetConfProbe.verbose;
		boolean notFinished = true;
		ElementChildrenIterator fei = ifRec.iterator(strings[130]);
		if (verbose) {
			notFinished = false;
		}
		while (true) {
			if (notFinished) {
				if (fei.hasNext()) {
					notFinished = false;
				} else if (!verbose) {
					return;
				}
			} else {
				Element unit = fei.next();
				Element name = unit.getChild(strings[137]);
				if (name == null) {
					debug(strings[136]);
					if (!verbose) {
						notFinished = true;
						continue;
					}
				}
				// check operation
				if (hasAttributeWithValue(unit, strings[131], strings[133])) {
					debug(new StringBuilder(strings[135]).append(name.getValue()).toString());
					if (!verbose) {
						notFinished = true;
						continue;
					}
				}
				
				
				// The unit name is formed by joining the parent's base name to the unit's own
				// name, and that joined name is what the node is searched for.
				String unitName = new StringBuilder(String.valueOf(baseName)).append("").append((String) name.getValue()).toString();
				// Units are matched by interface description here, unlike parent interfaces, which
				// are matched by ifName.
				AtiIPDInterface atiIf = ((AtiIPDHost) this.host).node.interfaceWithDescription(unitName);
				if (atiIf == null) {
					debug(new StringBuilder(strings[132]).append(unitName).toString());
					if (!verbose) {
						notFinished = true;
						continue;
					}	
				}
				
				// A unit can carry both a single VLAN id child and a tagged VLAN list child; each
				// one present is handled in that order.
				Element untagged = unit.getChild(strings[138]);
				if (untagged!=null) {
					parseVlanInterface(this.host, parent, untagged, atiIf);
				}
				untagged = unit.getChild(strings[134]);
				if (untagged!=null) {
					parseUnitVlans(this.host, parent, untagged, atiIf);
				}
				notFinished = true;
			}
		}
    }     
 
    /**
    * Handle interface units that are configured for tagging vlans
    * @param host AtiIPDHost that owns parent AtiIPDInterface connection to VLAN
    * @param parent AtiIPDInterface of the parent port
    * @param family Juniper Interfaces sub Element of the unit
    * @param unitid AtiIPDInterface associated with the unit
    */
    private void parseUnitVlans(AtiIPDHost host, AtiIPDInterface parent, Element family, AtiIPDInterface unitid) {
    	// Returns early when the tag element, its mode descriptor or its VLAN list is missing;
    	// otherwise it links each listed VLAN according to the mode.
    	boolean z = AtiNetConfProbe.verbose;
		boolean vlanTagging = false;
		boolean nativeVlan = false;

		Element vlanTag = family.getChild(strings[16]);
		if (vlanTag==null) {
			return;
		}
		Element descriptor = vlanTag.getChild(strings[25]);
		if ( descriptor==null) {
			return;
		}
		String family_name = (String) descriptor.getValue();
		debug(new StringBuilder(strings[23]).append(unitid.ifName()).append(strings[19]).append(family_name).toString());
		// The mode text is compared with two table entries: the first selects tagging, the second
		// selects native VLAN, and any other value leaves both flags false, so the listed VLANs
		// are created but linked to nothing.
		if (family_name.equals(strings[18])) {
			vlanTagging = true;
		}
		
		if (family_name.equals(strings[17])) {
			vlanTagging = false;
			nativeVlan = true;
		}
		
		Element vlan_list = vlanTag.getChild(strings[21]);
		if (vlan_list==null) {
			return;
		}
		AtiIPDVLAN atiVlan;
		ElementChildrenIterator iterator = vlan_list.iterator(strings[22]);
		boolean notFinished = true;
		if (z) {
		    notFinished = false;
		}
		while (true) {
		    if (notFinished) {
		        if (iterator.hasNext()) {
		            notFinished = false;
		        } else if (!z) {
		            return;
		        }
			} else {
				String name = (String) iterator.next().getValue();
				if (Character.isDigit(name.charAt(0)) && name.contains("")) {
					debug(new StringBuilder(strings[24]).append(name).toString());
					if (!z) {
						notFinished = true;
						continue;
					}
				}
				// We have a vlan on that interface
				atiVlan = getOrCreateVlan(name, name);
				if (vlanTagging) {
				    // With tagging, the physical port for the parent interface's index is added to
				    // the VLAN; when the node has no such port, only a debug line is written.
				    AtiIPDPort atiPort = ((AtiIPDHost) this.probe.host()).node.portForInterfaceIndex(parent.index());
				    if (atiPort == null) {
				    	debug(new StringBuilder(strings[26]).append(parent.index()).toString());
				    }
				    if (atiPort != null || z) {
				    	debug(new StringBuilder(strings[14]).append(atiPort.index()).append(strings[20]).append(unitid.index()).toString());
				    	atiVlan.addPort(atiPort);
				    }
				}
				// For native VLANs, the parent interface is marked as supporting the VLAN; the
				// unit interface is used only in the debug output.
				if (nativeVlan) {
					debug(new StringBuilder(strings[15]).append(parent.index()).toString());
					atiVlan.supportedByInterface(parent);
				}
				notFinished = true;
			}
		}
	}

	/**
	 * Handle a single vlan id element of an interface unit
	 * @param host
	 * @param parent
	 * @param vlanTag Juniper Interfaces sub Element holding the vlan id
	 */
	private void parseVlanInterface(AtiIPDHost host, AtiIPDInterface parent, Element vlanTag, AtiIPDInterface atiIf) {
		// The element's value is the VLAN id and is used as both keys; the unit interface is added
		// to the VLAN and the parent marked as supporting it, so callers must pass a non-null unit
		// interface.
		String vlan_id = (String) vlanTag.getValue();
		debug(new StringBuilder(strings[29]).append(vlan_id).toString());
		AtiIPDVLAN atiVlan = getOrCreateVlan(vlan_id, vlan_id);
		debug(new StringBuilder(strings[27]).append(atiIf.index()).toString());
	    atiVlan.addInterface(atiIf);
		debug(new StringBuilder(strings[28]).append(parent.index()).toString());
		atiVlan.supportedByInterface(parent);

	}	
	
	// Next few are used to associate physical ports with link aggregators

	/**
	 * Checks an interface options element for aggregated interface membership
	 * @param atiIf AtiIPDInterface to associate with link-aggregator
	 * @param ifName interface name
	 * @param aggInfo Juniper Interfaces sub Element containing a link aggregate configuration
	 */
	private void parseAggregateMember(AtiIPDInterface atiIf, String ifName, Element aggInfo) {
		// Membership needs two nested children; when either level is missing, only a debug line is
		// written and no aggregator is touched.
		Element agit = aggInfo.getChild(strings[6]);
		if (agit==null) {
			debug(strings[9]);
		} else {
			Element bind = agit.getChild(strings[3]);
			if (bind==null) {
				debug(strings[2]);
			} else {
				String aggId = (String) bind.getValue();
				debug(new StringBuilder(strings[1]).append(atiIf.index()).append(strings[0]).append(aggId).toString());
				// Aggregators are shared by name, so every member naming the same aggregate joins
				// one object.
				AtiIPDLinkAggregator aggregator = getOrCreateAggregator(aggId);
				if (aggregator!=null) {
					// The port index is the interface name followed directly by its index, for
					// example name p1 with index 5 gives p15, and the SNMP index is a table prefix
					// followed by that text.
					String portIndex = new StringBuilder(String.valueOf(ifName)).append(atiIf.index()).toString();
					// A new aggregation interface is made on every call, so an interface with both
					// option children present joins twice.
					AtiIPDLinkAggregationInterface linkInterface = new AtiIPDLinkAggregationInterface();
					aggregator.addInterface(linkInterface);
					linkInterface.setProperty(strings[8], strings[4]);
					linkInterface.setProperty(strings[7], strings[5]);
					linkInterface.setSnmpIndex(new StringBuilder(strings[10])
								.append(portIndex)
								.toString()
							);
					
				}
			} 
		} 		
	}
	
	/**
	 * Creates or checks for existance and returns the Aggregator
	 * @param linkAggregator Juniper name of aggregator
	 */
	private AtiIPDLinkAggregator getOrCreateAggregator(String linkAggregator) {
		// The map is created on the first call.
		if (this.linkAggregators==null) {
			this.linkAggregators = new Hashtable<String,AtiIPDLinkAggregator>();
		}
		// A known aggregator name returns the stored object, with no further change to the node.
		if (this.linkAggregators.containsKey(linkAggregator)) {
			return this.linkAggregators.get(linkAggregator);
		}
		
		// One link aggregation object per parser instance is created with the first new aggregator
		// and added to the node once.
		if (this.linkAggregation==null) {
			// if this is first encountered, we must create an AtiIPDLinkAggregation 
			this.linkAggregation = new AtiIPDLinkAggregation();
			this.linkAggregation.setProperty(strings[60], strings[62]);
			this.node.addMO(this.linkAggregation);
		}
		
		// The SNMP index suffix is the aggregator's name unless the node knows an interface by
		// that name; for example, if an interface named ae0 has index 12, the suffix is 12, and
		// otherwise it is ae0.
		String index = linkAggregator;
		// use the index of the aggregator interface when it is known
		AtiIPDInterface ae = ((AtiIPDHost) this.host).node.interfaceWithIfName(linkAggregator);
		if (ae != null) {
			index = new StringBuilder().append(ae.index()).toString();
		} 
		
		AtiIPDLinkAggregator aggregator = new AtiIPDLinkAggregator();
		aggregator.setSnmpIndex(new StringBuilder(strings[56]).append(index).toString());
		aggregator.setProperty(strings[58], strings[61]);
		aggregator.setProperty(strings[57], strings[59]);
		// The aggregator is stored before it is added to the node, so any later request for the
		// same name gets this object.
		this.linkAggregators.put(linkAggregator, aggregator);
		this.node.addMO(aggregator);
		
		return aggregator;
	}
	/**
	 * Creates or checks for existence and returns the Vlan
	 * @param name vlan index key, replaced by string when null
	 * @param string vlan name key, replaced by name when null
	 * @return AtiIPDVLAN for these keys
	 */
	private AtiIPDVLAN getOrCreateVlan(String name, String string) {
		// The first argument is tried against vlansByIndex, then the second against vlansByName; a
		// hit on either returns that VLAN unchanged, even if its other key differs.
		AtiIPDVLAN vlan = null;
		if ( name!=null ) {
			vlan = vlansByIndex.get(name);
		}
		if (vlan==null && string!=null) {
			vlan = vlansByName.get(string);
		}
		if (vlan!=null) {
			return vlan;
		}
		
		// A missing key is copied from the other one, for example 20 and null both become 20; with
		// both null, Hashtable put throws a NullPointerException.
		if (name==null) {
			name = string;
		}
		if (string==null) {
			string = name;
		}
		debug(new StringBuilder(strings[172]).append(name).append(strings[175]).append(string).toString());
		((AtiIPDHost) this.host).node.savedVendorInfo().put(strings[174], strings[173]);
		vlan = new AtiIPDVLAN();
		vlan.setName(string);
		vlan.setVlanIndex(name);
		vlan.setSnmpIndex(new StringBuilder(strings[171]).append(name).toString());
		// The VLAN joins the node only when a probe with a host exists; otherwise, as in the test
		// driver, it lives only in the two maps.
		if ( probe!=null && probe.host()!=null ) {
			((AtiIPDHost) probe.host()).node.addMO(vlan);		
		}
		this.vlansByName.put(string,vlan);
		this.vlansByIndex.put(name, vlan);
		
		return vlan;
	}	

	/**
	 * Parses traffic policers
	 * @param parent Element to parse for policers
	 */
    private void parsePolicers(Element parent) {
        // With verbose off, each policer entry must have a name child, a config child and a burst
        // child; a missing one throws out of the method to the caller's catch.
        boolean z = AtiNetConfProbe.verbose;
        ElementChildrenIterator policers = parent.iterator(strings[113]);
        boolean notFinished = true;
        if (z) {
            notFinished = false;
        }
        while (true) {
            if (notFinished) {
                if (policers.hasNext()) {
                    notFinished = false;
                } else{
                    return;
                }
	        } else {
	            Element sub;	
	            Element rec = policers.next();
	            String propertyValue = (String) rec.getChild(strings[105]).getValue();
	            Element tpc = rec.getChild(strings[106]);
	            String bandwidth = null;
	            // The type starts as rate in bits per second and changes to percent when the first
	            // bandwidth child is absent. Trace: the first child present gives RATE_BPS and its
	            // value; only the second child present gives RATE_PERCENT and its value; neither
	            // present gives RATE_PERCENT with a null bandwidth.
	            String type = AtiIPDTrafficPolicer.RATE_BPS;
	            sub = tpc.getChild(strings[109]);
	            if (sub!=null) {
	            	bandwidth = (String) sub.getValue();
	            } else {
	            	type = AtiIPDTrafficPolicer.RATE_PERCENT;
		            sub = tpc.getChild(strings[112]);
		            if (sub!=null) {
		            	bandwidth = (String) sub.getValue();
		            }
	            } 
	            String burstSize = (String) tpc.getChild(strings[111]).getValue();
	            AtiIPDTrafficPolicer atiPolicer = new AtiIPDTrafficPolicer();
	            atiPolicer.setName(propertyValue);
	            atiPolicer.setBandwidth(bandwidth);
	            atiPolicer.setBurst(burstSize);
	            atiPolicer.setShaping(false);
	            atiPolicer.setType(type);
	            // Each policer is added to the node, and the map keeps the last one per name, so a
	            // repeated name leaves both on the node but only the later one can be bound.
	            this.node.addMO(atiPolicer);
	            if (this.trafficPolicers==null) {
	            	this.trafficPolicers = new Hashtable<String,AtiIPDTrafficPolicer>();  // lookup by name for binding from interface
	            }
	            this.trafficPolicers.put(propertyValue, atiPolicer);
	            
	            debug(new StringBuilder(strings[110])
	            				.append(propertyValue)
	            				.append(strings[108])
	            				.append(bandwidth)
	            				.append(strings[107])
	            				.append(burstSize)
	            				.toString()
	            );
	            notFinished = true;
			}
	    } 	
	}   
  
    
	// Note we treat delete only blocks as nonexistent
	
	/**
	 * Parses the policer bindings of the interface units and assigns them to the interfaces
	 * @param parent Element containing the interface entries
	 */	
	private void parsePolicerBindings(Element parent) {
        // Walks interfaces, then their units, then the families under each unit's policing child,
        // and binds named policers to the unit interface; it returns at once when no policers were
        // parsed.
        boolean z = AtiNetConfProbe.verbose;

        if (this.trafficPolicers==null) {
        	return;
        }
        ElementChildrenIterator iter = parent.iterator(strings[66]);
        boolean b = true;
        if (z) {
            b = false;
        }
        while (true) {
            if (b) {
                if (iter.hasNext()) {
                    b = false;
                } else if (!z) {
                    return;
                }
                continue;
            }
            Element intf = iter.next();
            String ifName = (String) intf.getChild(strings[71]).getValue();
            String operation = intf.getAttrValue(strings[79]);
            // An interface whose operation attribute equals this table entry is skipped with all
            // of its units.
            if (operation != null && operation.equals(strings[76])) {
                debug(new StringBuilder(strings[70]).append(ifName).toString());
                if (!z) {
                    b = true;
                    continue;
                }
            }
            ElementChildrenIterator iterator = intf.iterator(strings[80]);
            boolean nextUnit = true;
            if (z) {
                nextUnit = false;
            }
            // The label lets the family loop below resume the next unit once a unit's families are
            // used up.
            units: while (true) {
                if (nextUnit) {
                    if (!iterator.hasNext()) {
                        b = true;
                        break;
                    }
                    nextUnit = false;
                    continue;
                }
                // parse sub interface units
                Element unit = iterator.next();
                operation = unit.getAttrValue(strings[77]);
                if (operation != null && operation.equals(strings[78])) {
                    debug(strings[69]);
                    if (!z) {
                        nextUnit = true;
                        continue;
                    }
                }
                // The unit's name child is required; it is joined to the interface name to find
                // the unit interface by ifName.
                String propertyValue = (String) unit.getChild(strings[64]).getValue();
                String unitName = new StringBuilder(String.valueOf(ifName)).append("").append(propertyValue).toString();
                Element administrative = unit.getChild(strings[82]);
                // A unit without this child has no policing data and is skipped.
                if (administrative == null && !z) {
                    nextUnit = true;
                    continue;
                }
                // Each child is taken as one family, and its element name becomes the family
                // string stored with the binding.
                NodeSet nodeset = administrative.getChildren();
                if (nodeset != null && (nodeset.size() != 0 || z)) {
                    int i = 0;
                    boolean nextFamily = true;
                    if (z) {
                        nextFamily = false;
                    }
                    while (true) {
                        if (nextFamily) {
                            if (i >= nodeset.size()) {
                                nextUnit = true;
                                continue units;
                            }
                            nextFamily = false;
                            continue;
                        }
                        Element filterRec = nodeset.getElement(i);
                        String familyType = filterRec.name;
                        String familyOperation = filterRec.getAttrValue(strings[81]);
                        // Leaving this block ends the current family only; i still moves forward,
                        // so the next family is examined.
                        bindings: {
                            if (familyOperation != null && familyOperation.equals(strings[73])) {
                                debug(new StringBuilder(strings[68]).append(familyType).toString());
                                if (!z) {
                                    break bindings;
                                }
                            }
                            Element policerRec = filterRec.getChild(strings[72]);
                            // A family without a policer child, or a missing host, makes no
                            // binding.
                            if ((policerRec != null || z) && (this.host != null || z)) {
                                AtiIPDInterface atiIf = ((AtiIPDHost) this.host).node.interfaceWithIfName(unitName);
                                if (atiIf == null) {
                                    debug(new StringBuilder(strings[74])
                                            .append(unitName)
                                            .toString()
                                    );
                                    if (!z) {
                                        break bindings;
                                    }
                                }

                                // Two optional children name the policers: the first is used for
                                // input and the second for output, whatever their field names
                                // suggest.
                                Element filterNameRec = policerRec.getChild(strings[67]);
                                String filterId = null;
                                if (filterNameRec != null) {
                                    filterId = (String) filterNameRec.getValue();
                                }
                                Element filterIdRec = policerRec.getChild(strings[63]);
                                String namedClass = null;
                                if (filterIdRec != null) {
                                    namedClass = (String) filterIdRec.getValue();
                                }

                                // the same policer in both directions is bound once
                                input: {
                                    if (filterNameRec != null) {
                                        AtiIPDTrafficPolicer atiPolicer = this.trafficPolicers.get(filterId);
                                        if (atiPolicer == null) {
                                            debug(new StringBuilder(strings[65])
                                                    .append(filterId)
                                                    .toString()
                                            );
                                            if (!z) {
                                                break input;
                                            }
                                        }
                                        // When both children name the same policer, one binding in
                                        // both directions replaces separate input and output
                                        // bindings, and the family is finished. Trace: p1 and p1
                                        // give one BOTH binding; p1 and p2 give INPUT p1 plus
                                        // OUTPUT p2; only p2 gives OUTPUT p2.
                                        if (filterIdRec != null && filterId.equals(namedClass)) {
                                            bindPolicer(atiPolicer, atiIf, AtiIPDTrafficPolicerInterface.DIRECTION_BOTH, familyType);
                                            if (!z) {
                                                break bindings;
                                            }
                                        }
                                        bindPolicer(atiPolicer, atiIf, AtiIPDTrafficPolicerInterface.DIRECTION_INPUT, familyType);
                                    }
                                }

                                // The output side runs whether or not an input binding was made,
                                // except after a BOTH binding; an unknown name only writes a debug
                                // line.
                                if (filterIdRec != null) {
                                    AtiIPDTrafficPolicer atiPolicer = this.trafficPolicers.get(namedClass);
                                    if (atiPolicer == null) {
                                        debug(new StringBuilder(strings[75])
                                                .append(namedClass)
                                                .toString()
                                        );
                                        if (z) {
                                            bindPolicer(atiPolicer, atiIf, AtiIPDTrafficPolicerInterface.DIRECTION_OUTPUT, familyType);
                                        }
                                    } else {
                                        bindPolicer(atiPolicer, atiIf, AtiIPDTrafficPolicerInterface.DIRECTION_OUTPUT, familyType);
                                    }
                                }
                            }
                        }
                        i++;
                        nextFamily = true;
                    }
                }
                nextUnit = true;
            }
        }
	}

	/**
	 * Create binding between a Trafficpolicer and interface
	 * @param trafficPolicer AtiIPDTrafficPolicer
	 * @param fromInterface Interface being policed (either by direction or both)
	 * @param direction 
	 * @param family name of family
	 */
	private void bindPolicer(AtiIPDTrafficPolicer trafficPolicer, AtiIPDInterface fromInterface, String direction, String family) {
		// The binding object is created through the static createPolicerInterface with an id built
		// from a table prefix, the policer name and the interface index, plus the direction and
		// family.
		AtiIPDTrafficPolicerInterface.createPolicerInterface(trafficPolicer, fromInterface, new StringBuilder(strings[104])
                .append(trafficPolicer.getName())
                .append("")
                .append(fromInterface.index()).toString(), 
				direction, family);
		debug(new StringBuilder(strings[100])
	    		.append(trafficPolicer.getName())
	    		.append(strings[103])
	    		.append(direction)
	    		.append(strings[99])
	    		.append(family)
	    		.append(strings[101])
	    		.append(fromInterface.ifName())
	    		.append(strings[102])
    			.append(fromInterface.index())
	    		.toString()
	    ); 
	}    
	
	/**
	 * Only a one-character input is changed, by XOR of that character with a fixed value; empty
	 * and longer inputs are returned as their characters unchanged.
	 */
	private static char[] toXorChars(String string) {
        char[] contents = string.toCharArray();
        if (contents.length == 1) {
            contents[0] = (char) (contents[0] ^ 8);
        }
        return contents;
    }

    /**
     * Each character is XORed in place with a key chosen by its position modulo 5 from five fixed
     * values, repeating every five characters; the result is interned, so equal table entries
     * share one String instance.
     */
    private static String decodeStrings(char[] contents) {
        int len = contents.length;
        char[] cs = contents;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 8;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
 
}
