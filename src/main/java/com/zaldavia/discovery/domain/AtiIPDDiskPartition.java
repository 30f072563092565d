/*
 * Models a disk partition for discovery: setters record a name property, the owning drive, a file
 * system and a file-system index, and build turns the partition into an entity order. After the
 * inherited build creates the partition's order, build queues up to two relationship orders on the
 * scan host node's shipment, one from the drive's order to the partition and one from the
 * partition to the file system's order. The partition's identifier is an index property when that
 * is present and non-empty, otherwise the inherited identifier.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

public class AtiIPDDiskPartition
  extends AtiIPDManagedObject
{
/**
 * Names filled once in the static block; entries 0 and 1 label the drive and file-system
 * relationships, and 2 and 3 are property names.
 */
private static final String[] keys;
  public static String orderClass;
  /**
   * Kept only on this object; neither build nor uniqueIdentifier reads it.
   */
  private String fsIndex;
  private AtiIPDDiskDrive drive;
  private AtiIPDFileSystem fileSystem;

  public String orderClass()
  {
    return orderClass;
  }

  public void setDrive(AtiIPDDiskDrive aDrive)
  {
    this.drive = aDrive;
  }

  public void setName(String name)
  {
    properties().put(keys[3], name);
  }

  public void setFS(AtiIPDFileSystem aFileSystem)
  {
    this.fileSystem = aFileSystem;
  }

  public void setFSIndex(String index)
  {
    this.fsIndex = index;
  }

  public String getFSIndex()
  {
    return this.fsIndex;
  }

  public AtiEntityOrder build(AtiIPDHost scanHost, AtiFactoryShipment shipment)
  {
    // The partition's own order must exist first because both relationships reference it; note
    // they go to scanHost.node.shipment() rather than the shipment parameter.
    AtiEntityOrder anOrder = super.build(scanHost, shipment);
    if (this.drive != null) {
      AtiRelationshipOrder driveRelation = 
        new AtiRelationshipOrder(
        keys[0], 
        this.drive.order(), 
        anOrder);
      scanHost.node.shipment().addOrder(driveRelation);
    }
    if (this.fileSystem != null) {
      AtiRelationshipOrder fileSystemRelation = new AtiRelationshipOrder
        (keys[1], 
        anOrder, 
        this.fileSystem.order());
      scanHost.node.shipment().addOrder(fileSystemRelation);
    }
    return anOrder;
  }

  public String uniqueIdentifier()
  {
    String index = properties().get(keys[2]);
    // A missing or zero-length index falls back to the inherited identifier, so a blank value
    // never becomes the key.
    if ((index != null) && (index.length() != 0)) {
      return index;
    }
    return super.uniqueIdentifier();
  }

  // Prepares an obfuscated literal for decoding
  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    // Only single-character input gets this extra XOR, so that character ends up XORed twice once
    // xorDecode applies its index-0 key.
    if (chars.length == 1) {
      chars[0] ^= 'n';
    }
    return chars;
  }

  // Decodes an obfuscated literal with a repeating five-character XOR key
  private static String xorDecode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] ^= '^';
        break;
      case 1:
        chars[i] ^= 'r';
        break;
      case 2:
        chars[i] ^= '!';
        break;
      case 3:
        chars[i] ^= 'q';
        break;
      case 4:
        chars[i] ^= 'n';
      }
    }
    // Interning returns the pooled instance, so equal decoded names share one String object.
    return new String(chars).intern();
  }

  static
  {
    orderClass = xorDecode(toXorChars(""));

  
    keys  =  new String[] { xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")) };
  }
}
