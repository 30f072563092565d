/*
 * Holds routing protocol data gathered for one host: OSPF v2 and v3 instances, OSPF interfaces,
 * one IS-IS instance and IS-IS interfaces. buildForHost builds all of them into the node's
 * shipment, OSPF first, then IS-IS. The interface lists are created on first use, so their getters
 * never return null. setISIS also stores the instance in the node's saved vendor info under a
 * fixed key.
 */
package com.zaldavia.discovery.routingProtocols;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDISIS;
import com.zaldavia.discovery.domain.AtiIPDISISInterface;
import com.zaldavia.discovery.domain.AtiIPDOSPF;
import com.zaldavia.discovery.domain.AtiIPDOSPFInterface;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Vector;

public class AtiRoutingProtocolVendorExtension extends AtiVendorExtension implements AtiFactoryNames {
  private AtiIPDOSPF            ospfV2;
  private AtiIPDOSPF            ospfV3;
  private Vector<AtiIPDOSPFInterface>  ospfInterfaceList;
  private AtiIPDISIS            isisInstance;
  private Vector<AtiIPDISISInterface>  isisInterfaceList;
  /**
   * Computed once at class load and used as the saved vendor info key in setISIS.
   */
  private static final String   savedKey  = decodeString(toCharArray(""));

  public static int	flag	= 0;

  public AtiRoutingProtocolVendorExtension()
  {
    super();
  }

  @Override
  public void buildForHost(AtiIPDHost inHost)
  {
    buildForHostOSPF(inHost);
    buildForHostISIS(inHost);
  }

  public void buildForHostOSPF(AtiIPDHost inHost)
  {
    // For each protocol, interfaces are built before the instances, and a null instance is
    // skipped.
    Vector<AtiIPDOSPFInterface> v = ospfInterfaces();

    for (int i = 0; i < v.size(); i++) {
      v.elementAt(i).build(inHost, inHost.node.shipment());
    }

    if (ospfV2 != null) {
      ospfV2.build(inHost, inHost.node.shipment());
    }
    if (ospfV3 != null) {
      ospfV3.build(inHost, inHost.node.shipment());
    }
  }

  public void buildForHostISIS(AtiIPDHost inHost)
  {
    Vector<AtiIPDISISInterface> v = isisInterfaces();

    for (int i = 0; i < v.size(); i++) {
      v.elementAt(i).build(inHost, inHost.node.shipment());
    }

    if (isisInstance != null) {
      isisInstance.build(inHost, inHost.node.shipment());
    }
  }

  public void setOSPFV2(AtiIPDOSPF ospf)
  {
    ospfV2 = ospf;
  }

  public void setOSPFV3(AtiIPDOSPF ospf)
  {
    ospfV3 = ospf;
  }

  public AtiIPDOSPF v2()
  {
    return ospfV2;
  }

  public AtiIPDOSPF v3()
  {
    return ospfV3;
  }

  /**
   * Only types 2 and 3 store a value; any other type is ignored.
   */
  public void setOSPF(AtiIPDOSPF ospf, int type)
  {
    if (2 == type) {
      ospfV2	= ospf;
      if (flag == 0) { return; }
    }

    if (3 == type) {
      ospfV3	= ospf;
    }
  }

  /**
   * Any type other than 2 or 3 returns null.
   */
  public AtiIPDOSPF getOSPF(int type)
  {
    if (2 == type) { return ospfV2; }
    if (3 == type) { return ospfV3; }
    return null;
  }

  public void addOSPFInterface(AtiIPDOSPFInterface inOSPFInterface)
  {
    // The list is created on first add; a null entry is accepted here but would fail later when
    // buildForHostOSPF calls build on it.
    if (ospfInterfaceList == null) { ospfInterfaceList = new Vector<AtiIPDOSPFInterface>(); }
    ospfInterfaceList.add(inOSPFInterface);
  }

  public Vector<AtiIPDOSPFInterface> ospfInterfaces()
  {
    if (ospfInterfaceList == null) { ospfInterfaceList = new Vector<AtiIPDOSPFInterface>(); }
    return ospfInterfaceList;
  }

  public void setISIS(AtiIPDISIS inISIS, AtiIPDHost inHost)
  {
    isisInstance	= inISIS;
    // Needs inHost.node to be non-null; the instance is stored in the node's saved info as well as
    // in this object.
    inHost.node.savedVendorInfo().put(savedKey, isisInstance);
  }

  public AtiIPDISIS isis()
  {
    return isisInstance;
  }

  public void addISISInterface(AtiIPDISISInterface inISISInterface)
  {
    if (isisInterfaceList == null) { isisInterfaceList = new Vector<AtiIPDISISInterface>(); }
    isisInterfaceList.add(inISISInterface);
  }

  public Vector<AtiIPDISISInterface> isisInterfaces()
  {
    if (isisInterfaceList == null) { isisInterfaceList = new Vector<AtiIPDISISInterface>(); }
    return isisInterfaceList;
  }

  private static char[] toCharArray(String s) {
    char[] dstChars = s.toCharArray();
    // A one-character string gets an extra XOR with 94 before the positional step.
    if(dstChars.length == 1) dstChars[0] ^= 94;
    return dstChars;
  }

  private static String decodeString(char[] chArr) {
    // Each character is XORed with a key picked by its index mod 5, cycling 73, 115, 30, 44, 94.
    for(int i = 0, len = chArr.length; i < len; i++)
      chArr[i] = (char)(chArr[i] ^ (char)(i % 5 == 0 ? 73 : (i % 5 == 1 ? 115  : (i % 5 == 2 ? 30 : (i % 5 == 3 ? 44    : 94)))));
    return new String(chArr).intern();
  }
}
