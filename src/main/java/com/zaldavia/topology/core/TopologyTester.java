/*
 * Parses command-line arguments and dispatches on command, kind and operation to create, delete,
 * list or inspect topology and discovery definitions and their versioned instances under a chosen
 * root directory. Every keyword and message comes from the encodedStrings table, which is filled
 * once at class load by passing each literal through toMaskedChars and then decodeString. main
 * compares arguments against table entries by index; each command branch tests the kind, then the
 * operation, and prints a table message when nothing inside matches. The control flow depends on
 * StoredObject.crashpad: when it is zero a handled branch returns, otherwise control falls through
 * into later checks. Any exception ends as one printed line from the outer handler.
 */
package com.zaldavia.topology.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Command line utility for maintaining topology definitions and
 * instances.
 */
public class TopologyTester {
    /**
     * main refers to these entries only by index, zero through 78, so inserting or removing an
     * entry shifts every later index and changes which keyword or message each check uses. Calling
     * the static helpers from this initializer is valid because static methods need no prior
     * initialization, even though they are declared further down.
     */
    private static final String[] encodedStrings = {
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),

            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),
            decodeString(toMaskedChars(""))
    };

    /**
     * Arguments: web root, command, definition kind, operation, name, version
     * and, optionally, a second definition name and version.
     */
    public static void main(String[] args) {
        // The value is copied into a local once, so the whole dispatch follows the setting seen at
        // start-up even if StoredObject.crashpad changes during the run.
        int CRASHPAD = StoredObject.crashpad;
        String secondName = null;
        String secondVersion = null;
        
        try {
        	// With fewer than six arguments, table entry 14 is printed and main returns before any
        	// storage root is set.
        	if (args.length < 6) {
        	    System.out.println(encodedStrings[14]);
        		return;
        	}
	        String webRoot = args[0];
	        String command = args[1];
	        String kind = args[2];
	        String operation = args[3];
	        String topologyName = args[4];
	        String version = args[5];
        	
        	// The second name and version are read only when more than six arguments are given;
        	// they are used only by the two-instance comparison branch and stay null otherwise.
        	if (args.length > 6) {
        		secondName = args[6];
        		secondVersion = args[7];
        	}

	        // The author and comment recorded by all the create paths are fixed table entries, not
	        // arguments.
	        String user = encodedStrings[66];
	        String comment = encodedStrings[71];
	        
	        try {
		        // The root directory is set on StoredObject before any definition or instance
		        // object is constructed below.
		        StoredObject.setRootDirectory(webRoot);

		        // Every branch returns once it is done unless CRASHPAD is set;
		        // then the checks that follow it are run as well.
		        if (command.equals(encodedStrings[61])) {
		        	if (kind.equals(encodedStrings[0])) {
		        		// Each operation is accepted under either of two table keywords, so both
		        		// spellings select the same action; the same pairing is used throughout
		        		// main.
		        		if (operation.equals(encodedStrings[43])|| operation.equals(encodedStrings[2])) {
			        		// Here the version argument names a new version of the topology
			        		// definition, recorded with the fixed user and comment.
			        		TopologyDefinition topologyDefinition = new TopologyDefinition(topologyName);
			       		 	topologyDefinition.createVersion(version, user, comment);
			        		if (CRASHPAD == 0) return;
			        	}
		        		// This path creates the definition itself, setting creator and comment
		        		// before create(); the version argument is not used.
		        		if (operation.equals(encodedStrings[20]) || operation.equals(encodedStrings[67])) {
			        		TopologyDefinition topologyDefinition = new TopologyDefinition(topologyName);
			       		 	topologyDefinition.setCreatedBy(user);
			       		 	topologyDefinition.setComment(comment);
			       		    topologyDefinition.create();
			       		    if (CRASHPAD == 0) return;
			        	}
	        		    // With CRASHPAD zero this is reached only when the operation matched
	        		    // neither pair; with it nonzero, it is also reached after a matched branch
	        		    // falls through.
	        		    System.out.println(encodedStrings[37]);
	        		    if (CRASHPAD == 0) return;
		        	}
		        	if (kind.equals(encodedStrings[68])) {
        				if (operation.equals(encodedStrings[59]) || operation.equals(encodedStrings[15])) {
			        		DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
			       		 	discoveryDefinition.createVersion(version, comment, user);
			        		if (CRASHPAD == 0) return;
	        			}
	        			if (operation.equals(encodedStrings[53]) || operation.equals(encodedStrings[64])) {
			        		DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
			       		 	discoveryDefinition.setCreatedBy(user);
			       		 	discoveryDefinition.setComment(comment);
			       		 	discoveryDefinition.create();
			        		if (CRASHPAD == 0) return;
	        			}
       				    System.out.println(encodedStrings[24]);
       				    if (CRASHPAD == 0) return;
		        	}
       				// With CRASHPAD zero this prints only when the kind matched neither table
       				// keyword, since every matched kind returns earlier.
       				System.out.println(encodedStrings[17]);
       				if (CRASHPAD == 0) return;
		        }
		        if (command.equals(encodedStrings[70])) {
		        	if (kind.equals(encodedStrings[69])) {
	        			if (operation.equals(encodedStrings[30]) || operation.equals(encodedStrings[74])) {
	        				TopologyDefinition topologyDefinition = new TopologyDefinition(topologyName);
	        				// The version argument selects which instance of the named topology
	        				// definition receives delete(); the next branch calls delete() on the
	        				// whole definition instead.
	        				TopologyInstance topologyInstance = new TopologyInstance(topologyDefinition, version);
	        				topologyInstance.delete();
	        				if (CRASHPAD == 0) return;
	        			}
	        			if (operation.equals(encodedStrings[41]) || operation.equals(encodedStrings[57])) {
	        				TopologyDefinition topologyDefinition = new TopologyDefinition(topologyName);
	        				topologyDefinition.delete();
	        				if (CRASHPAD == 0) return;
	        			}
        			    System.out.println(encodedStrings[46]);
        			    if (CRASHPAD == 0) return;
		        	}
		        	if (kind.equals(encodedStrings[36])) {
	        			if (operation.equals(encodedStrings[9]) || operation.equals(encodedStrings[45])) {
	        				DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
	        				// Mirrors the topology instance deletion, with the version argument
	        				// selecting the discovery instance.
	        				DiscoveryInstance discoveryInstance = new DiscoveryInstance(discoveryDefinition, version);
	        				discoveryInstance.delete();
	        				if (CRASHPAD == 0) return;
	        			}
	        			if (operation.equals(encodedStrings[35]) || operation.equals(encodedStrings[39])) {
	        				DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
	        				discoveryDefinition.delete();
	        				if (CRASHPAD == 0) return;
	        			}
       				    System.out.println(encodedStrings[77]);
       				    if (CRASHPAD == 0) return;
		        	}
       				// Printed when no kind inside this command matched, or after falling through
       				// with CRASHPAD nonzero.
       				System.out.println(encodedStrings[5]);
       				if (CRASHPAD == 0) return;
		        }
		        if (command.equals(encodedStrings[58])) {
		         	if (kind.equals(encodedStrings[38])){
		        		if (operation.equals(encodedStrings[50]) || operation.equals(encodedStrings[44])) {
		        		    TopologyDefinition topologyDefinition = new TopologyDefinition(topologyName);
		        		    // The Vector's elements are cast to TopologyInstance, and each version
		        		    // prints one line of name, creation time, creator and comment
		        		    // separated by spaces.
		        		    Vector topologyVersions = topologyDefinition.getVersions();
		        		    // With CRASHPAD set the first entry is printed before the bound is checked.
		                 for (int jk = 0  ; ; jk++) {
		        			// With CRASHPAD zero the bound is tested on every pass, so this
		        			// behaves as an ordinary loop over indices 0 to size minus 1 and
		        			// prints nothing for an empty Vector.
		        			if (CRASHPAD == 0 || jk > 0) {
		        				if (jk >= topologyVersions.size()) break;
		        			}
		        		    TopologyInstance topologyInstance = (TopologyInstance) topologyVersions.elementAt(jk);
                            System.out.println(topologyInstance.getName() + " " 
                            					+ topologyInstance.getCreatedWhen() + " " 
                            					+ topologyInstance.getCreatedBy() + " "
                            					+ topologyInstance.getComment());
		        		 }	
	
		        			if (CRASHPAD == 0) return;
		        		}
		        		if (operation.equals(encodedStrings[18]) || operation.equals(encodedStrings[23])) {
		        		    // Lists every topology definition rather than versions of one; the
		        		    // name and version arguments are not used here.
		        		    Vector topologyDefinitions = TopologyDefinition.getDefinitions();
	                    for (int kl = 0 ; ; kl++){ 
	        				if (CRASHPAD == 0 || kl > 0) {
	        					if (kl >= topologyDefinitions.size()) break;
	        				}	        		   
			                // Elements of getDefinitions are cast to TopologyDefinition and
			                // printed in the same four-field layout as the version listing.
			                TopologyDefinition topologyDefinition = (TopologyDefinition) topologyDefinitions.elementAt(kl);
			                System.out.println(topologyDefinition.getName() + " " 
									+ topologyDefinition.getCreatedWhen() + " " 
									+ topologyDefinition.getCreatedBy() + " "
									+ topologyDefinition.getComment());
	        				}
		        			if (CRASHPAD == 0) return;
		        		}
       				    System.out.println(encodedStrings[22]);
       				    if (CRASHPAD == 0) return;
		        	}
		        	if (kind.equals(encodedStrings[27])){
		        		if (operation.equals(encodedStrings[21]) || operation.equals(encodedStrings[31])) {
		        		    DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
		        		    // Same listing as for topology versions, with elements cast to
		        		    // DiscoveryInstance.
		        		    Vector discoveryVersions = discoveryDefinition.getVersions();
		                 for (int jk = 0 ; ; jk++) {
		        			if (CRASHPAD == 0 || jk > 0) {
		        				if (jk >= discoveryVersions.size()) break;
		        			}
		        		    DiscoveryInstance discoveryInstance = (DiscoveryInstance) discoveryVersions.elementAt(jk);
                            System.out.println(discoveryInstance.getName() + " " 
	        									+ discoveryInstance.getCreatedWhen() + " " 
	                	  						+ discoveryInstance.getCreatedBy() + " "
	                	  						+ discoveryInstance.getComment());
		        		 }		
		        			if (CRASHPAD == 0) return;
		        		}
		        		if (operation.equals(encodedStrings[63]) || operation.equals(encodedStrings[25])) {
		        		    // Lists every discovery definition; as with topology definitions, the
		        		    // name and version arguments are ignored.
		        		    Vector discoveryDefinitions = DiscoveryDefinition.getDefinitions();
	                    for (int kl = 0 ; ; kl++){ 
	        				if (CRASHPAD == 0 || kl > 0) {
	        					if (kl >= discoveryDefinitions.size()) break;
	        				}	        		   
	        			    
		        		    DiscoveryDefinition discoveryDefinition = (DiscoveryDefinition) discoveryDefinitions.elementAt(kl); 
		         		    System.out.println(discoveryDefinition.getName() + " " 
								+ discoveryDefinition.getCreatedWhen() + " " 
								+ discoveryDefinition.getCreatedBy() + " "
								+ discoveryDefinition.getComment());
		         		 }
	        				
		        			if (CRASHPAD == 0) return;
		        			
		        		}
       				    System.out.println(encodedStrings[28]);
       				    if (CRASHPAD == 0) return;
		        	}
       				// Printed when the kind matched neither listing keyword, or after falling
       				// through with CRASHPAD nonzero.
       				System.out.println(encodedStrings[6]);
       				if (CRASHPAD == 0) return;
		        }
		        if (command.equals(encodedStrings[40])) {
	        		if (kind.equals(encodedStrings[47])) {
		        		if (operation.equals(encodedStrings[51]) || operation.equals(encodedStrings[60])) {
		        			// For this kind the matched operation returns at once without doing
		        			// anything, whatever CRASHPAD holds.
		        			return;
		        		}
       				    System.out.println(encodedStrings[19]);
       				    if (CRASHPAD == 0) return;
	        		}
		        	if (kind.equals(encodedStrings[32])) {
	        			if (operation.equals(encodedStrings[1]) || operation.equals(encodedStrings[13])) {
	        				DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
	 	 	 	        	// getVersion looks up the instance named by the version argument; its
	 	 	 	        	// shipment keys are then walked and each shipment's node and type
	 	 	 	        	// printed on one line.
	 	 	 	        	DiscoveryInstance discoveryInstance =  discoveryDefinition.getVersion(version);
	 	 	 	        	
	                        Enumeration shipments = discoveryInstance.shipmentKeys();
	                        // With CRASHPAD set the first key is read before hasMoreElements is checked.
	                      for (boolean first = true ; ; first = false) {
	             			// first is true only on the opening pass, so with CRASHPAD zero
	             			// hasMoreElements guards every read and no keys means no output.
	             			if (CRASHPAD == 0 || !first) {
	             				if (!shipments.hasMoreElements()) break;
	             			}
	                    	// Each key is cast to String and used to fetch its AtiFactoryShipment
	                    	// from the same instance it came from.
	                    	AtiFactoryShipment ati = discoveryInstance.getShipment((String) shipments.nextElement());
	                    	System.out.println(ati.getNode() + "" + ati.getType() );
	                   }	        			

		        			if (CRASHPAD == 0) return;
		        		}
       				    System.out.println(encodedStrings[52]);
       				    if (CRASHPAD == 0) return;
	        		}
       				System.out.println(encodedStrings[12]);
       				if (CRASHPAD == 0) return;
		       }
		        if (command.equals(encodedStrings[48])){
		        	if (kind.equals(encodedStrings[62])){
		        		if (operation.equals(encodedStrings[4]) || operation.equals(encodedStrings[42])) {
	        				// As in the command above, this topology operation returns
	        				// unconditionally with no action.
	        				return;
		        		}
       				    System.out.println(encodedStrings[26]);
       				    if (CRASHPAD == 0) return;
		        	}
		        	if (kind.equals(encodedStrings[11])){
		        		if (operation.equals(encodedStrings[56]) || operation.equals(encodedStrings[75])){
		        			// Only the one definition name held in table entry 34 is handled; any
		        			// other name prints table entry 73 instead.
		        			if (topologyName.equals(encodedStrings[34])){
	        				    DiscoveryDefinition discoveryDefinition = new DiscoveryDefinition(topologyName);
	 	 	 	        	    DiscoveryInstance discoveryInstance = discoveryDefinition.getVersion(version);
	 		       	            // loadData is called on the instance before generateCompareHTML,
	 		       	            // the same load-then-act order used for both instances in the
	 		       	            // comparison branch.
	 		       	            discoveryInstance.loadData();
	 		       	            discoveryInstance.generateCompareHTML();
	 		       	            if (CRASHPAD == 0) return;
		        			}
       					    System.out.println(encodedStrings[73]);
       					    if (CRASHPAD == 0) return;
		        		}
       				    System.out.println(encodedStrings[76]);
       				    if (CRASHPAD == 0) return;
		        	}
       				System.out.println(encodedStrings[3]);
       				if (CRASHPAD == 0) return;
		        }
		        if (command.equals(encodedStrings[33])){
		        	if (kind.equals(encodedStrings[72])){
		        	    if (operation.equals(encodedStrings[54]) || operation.equals(encodedStrings[7])) {
	        				// The matched topology operation again returns unconditionally with no
	        				// action.
	        				return;
		        		}
       				    System.out.println(encodedStrings[49]);
       				    if (CRASHPAD == 0) return;
		        	}
		        	if (kind.equals(encodedStrings[29])){
		        	    if (operation.equals(encodedStrings[78]) || operation.equals(encodedStrings[10])) {
		        	        // The first instance comes from args[4] and args[5], the second from
		        	        // args[6] and args[7]; both load their data before compare is called
		        	        // on the first with the second as argument.
		        	        DiscoveryDefinition discoveryDefinition1 = new DiscoveryDefinition(topologyName);
		       	 	 	    DiscoveryInstance discoveryInstance1 = discoveryDefinition1.getVersion(version);
		       	 	 	    discoveryInstance1.loadData();

		       	            DiscoveryDefinition discoveryDefinition2 = new DiscoveryDefinition(secondName);
		       		 	 	DiscoveryInstance discoveryInstance2 = discoveryDefinition2.getVersion(secondVersion);
		       		 	 	discoveryInstance2.loadData();

		        	        discoveryInstance1.compare(discoveryInstance2); 			                
		        	            
       					if (CRASHPAD == 0) return;
		        		}
       				    System.out.println(encodedStrings[55]);
       				    if (CRASHPAD == 0) return;
		        	}
       				System.out.println(encodedStrings[65]);
       				if (CRASHPAD == 0) return;
		        }
       			// Reached when the command matched no table keyword, or, with CRASHPAD nonzero,
       			// after falling through every branch unless a no-op branch already returned.
       			System.out.println(encodedStrings[8]);

	        }
	        catch (Exception innerError) {
        		// Rethrowing hands every failure from the dispatch to the outer handler, so
        		// setting the root and running a command report errors the same way as argument
        		// parsing.
        		throw innerError;
        	}
        }
        catch (Exception e) {
            // Prints table entry 16 followed by the exception's toString; main then returns
            // normally and nothing propagates to the caller.
            System.out.println(encodedStrings[16] + e);
        }
    }
    /**
     * toCharArray yields a fresh array, so decodeString can overwrite it in place without touching
     * the literal; inputs of length zero or of two and more pass through unaltered.
     */
    private static char[] toMaskedChars(String value) {
        // Returns the input string as a character array; input shorter than
        // two characters has its first character masked.
        char[] chars = value.toCharArray();
        
        // For a one-character input this mask is applied first, and decodeString then applies its
        // position-0 key to the same character, so both XORs take effect.
        if (chars.length == 1) {
            // Obfuscate single character input by xor-ing against a pre-
            // determined bit pattern.
            chars[0] = (char)(chars[0] ^ 0x76);
        }
        
        return chars;
    }
    /**
     * Each character is XORed with one of five keys chosen by its position modulo maskLength, so
     * positions 0, 5 and 10 share one key, positions 1, 6 and 11 the next, and so on; since XOR
     * undoes itself, applying the same keys again restores the input.
     */
    private static String decodeString(char[] maskedChars) {
        // Applies a heavier mask and decodes each character in the character
        // array.
        int maskLength = 5;
        int charCount = maskedChars.length;
        
        for (int idx = 0; idx < charCount; idx++) {
            char maskedChar = maskedChars[idx];
            
            // idx is never negative, so idx % maskLength is always 0 to 4 and one case handles
            // every character; maskLength must stay equal to the number of cases.
            switch (idx % maskLength)
            {
            case 4:
                maskedChar ^= 0x76;
                break;
            case 3:
                maskedChar ^= 0x26;
                break;
            case 2:
                maskedChar ^= 0x10;
                break;
            case 1:
                maskedChar ^= 0x46;
                break;
            case 0:
                maskedChar ^= 0x57;
                break;
            }
            // The result is written back into the same array, which is then wrapped into the
            // returned String.
            maskedChars[idx] = maskedChar;
        }
        
        // intern returns the pooled instance, so equal decoded entries share one String object;
        // main still compares with equals, which does not depend on this.
        return new String(maskedChars).intern();
    }

}
