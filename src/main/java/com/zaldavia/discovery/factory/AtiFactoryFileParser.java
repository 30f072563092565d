/*
 * Reads a line-oriented order file from a directory and groups its lines into shipments of entity
 * and relationship orders. execute opens the input and a companion output file, then calls
 * readShipment again and again; readShipment drives parseLines over the shared reader. Each
 * returned shipment may be written back through writeShipment and is handed to any registered
 * external interface. Entity orders are recorded in a per-shipment id table so that later
 * relationship lines can link to them by id. Once the loop ends, the files are closed and
 * discoveryComplete(false) is sent.
 */
package com.zaldavia.discovery.factory;

import com.zaldavia.discovery.core.AtiIPDExternalInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AtiFactoryFileParser {
  /**
   * Set by execute before openFiles combines them into the input and output paths.
   */
  private String directory, fileName;
  /**
   * The reader and writer are opened by openFiles and reset to null by closeFiles; a null writer
   * makes writeShipment do nothing.
   */
  private BufferedReader reader;
  private BufferedWriter writer = null;
  /**
   * Set on each execute call by comparing parm against strings[0].
   */
  private boolean writeEnabled;
  private AtiIPDExternalInterface externalInterface;

  /**
   * Message and keyword strings, built once at class load through xorToString; the methods below
   * pick entries by index.
   */
  private final static String[] strings = new String[] {
    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
  };

  /**
   * Returns null when parseLines added nothing, which execute treats as its stop signal. A fresh
   * id table per shipment means entity ids are resolved only within the same shipment.
   */
  private AtiFactoryShipment readShipment () {
    AtiFactoryShipment shipment = new AtiFactoryShipment();

    parseLines(shipment, new Hashtable<>());
    if (shipment.isEmpty()) {
      return null;
    }

    return shipment;
  }

  /**
   * Consumes lines from the shared reader until end of input or the keyword strings[9]. A line
   * with strings[10] sets the shipment header, a first token starting with a digit is an entity
   * line, and any other first token is a relationship line.
   */
  private void parseLines(AtiFactoryShipment shipment, Hashtable<String, AtiEntityOrder> entitiesById) {
    String line = null;
    StringTokenizer tokenizer;

    while (true) {
      try {
        line = reader.readLine();
      } catch (Exception e) {
        e.printStackTrace(System.out);
      }

      if (line == null && AtiFactoryOrder.count == 0) {
        break;
      }
      line = line.trim();
      // skip blank lines and comment lines
      if (line.length() == 0 && AtiFactoryOrder.count == 0) {
        continue;
      } else if ('/' == line.charAt(0) && AtiFactoryOrder.count == 0) {
        continue;
      } else if ('#' == line.charAt(0) && AtiFactoryOrder.count == 0) {
        continue;
      }
      tokenizer = new StringTokenizer(line, "");
      Vector<String> tokens = new Vector<>();
      for (boolean more = true; more;) {
        more = false;
        if (tokenizer.hasMoreElements()) {
          String toke = tokenizer.nextToken();

          // Empty tokens are kept as null placeholders so field positions stay aligned; the order
          // parsers test for these nulls.
          if (toke.length() == 0) {
            toke = null;
          }
          tokens.addElement(toke);

          more = true;
        }
      }

      if (tokens.size()==0 && AtiFactoryOrder.count == 0) {
        continue;
      }
      String keyword = tokens.elementAt(0);
      AtiFactoryOrder order = null;
      if (keyword.equals(strings[9]) && AtiFactoryOrder.count == 0) {
        break;
      } else if (keyword.equals(strings[10])) {
        setShipmentHeader(tokens, shipment);
      }
      else if (Character.isDigit(keyword.charAt(0))) {
        order = parseEntityOrder(tokens, entitiesById);
      } else
        order = parseRelationshipOrder(tokens, entitiesById);
      // Header lines and lines the parsers reject leave order null, so nothing is added to the
      // shipment.
      if (order == null) continue;
      shipment.addOrder(order);
    }
  }

  /**
   * Token layout is id, class, name, then optional name=value attributes; fewer than three tokens
   * yields null. Example: tokens "12", "Host", "alpha", "os=linux" give an order with class Host,
   * name alpha and attribute os mapped to linux, registered under id 12.
   */
  @SuppressWarnings("rawtypes")
  private AtiFactoryOrder parseEntityOrder(Vector<String> tokens, Hashtable<String, AtiEntityOrder> entitiesById) {
    if (tokens.size() < 3)
      return null;
    AtiEntityOrder order = new AtiEntityOrder();
    Enumeration enumeration = tokens.elements();
    String id = (String)enumeration.nextElement();

    // A null id still yields an order, but no relationship line can reference it.
    if (null != id) {
      entitiesById.put(id, order);
    }
    order.orderClass((String)enumeration.nextElement());
    order.name((String)enumeration.nextElement());

    // remaining tokens are name=value attributes
    for (boolean more = true; more;) {
      more = false;
      if (enumeration.hasMoreElements()) {
        String attr = (String)enumeration.nextElement();
        int delimiter = attr.indexOf('=');
        // Attribute tokens without '=' are dropped; only the first '=' splits, so "a=b=c" maps a
        // to "b=c".
        if (delimiter >= 0) {
          order.put(attr.substring(0, delimiter), attr.substring(delimiter+1, attr.length()));
        }

        more = true;
      }
    }
    return order;
  }

  /**
   * Token layout is relationship class, parent id, child id. Returns null if either id is missing,
   * or is numeric but absent from entitiesById. An id not starting with a digit is accepted but
   * leaves that side unset.
   */
  @SuppressWarnings("rawtypes")
  private AtiFactoryOrder parseRelationshipOrder(Vector<String> tokens, Hashtable<String, AtiEntityOrder> entitiesById) {
    if (tokens.size() < 3)
      return null;
    AtiRelationshipOrder order = new AtiRelationshipOrder();
    Enumeration enumeration = tokens.elements();
    order.orderClass((String)enumeration.nextElement());

    String id = (String)enumeration.nextElement();

    if (id == null)
      return null;
    if (Character.isDigit(id.charAt(0))) {
      AtiEntityOrder entityOrder = entitiesById.get(id);
      if (entityOrder == null)
        return null;
      order.parent(entityOrder);
    }

    id = (String)enumeration.nextElement();
    if (id == null)
      return null;
    if (Character.isDigit(id.charAt(0))) {
      AtiEntityOrder entityOrder = entitiesById.get(id);
      if (entityOrder == null)
        return null;
      order.child(entityOrder);
    }
    return order;
  }

  /**
   * The output file sits in the same directory, named fileName followed by strings[6]. A missing
   * or unopenable input leaves reader null and creates no output, which execute checks; a failed
   * output only leaves writer null.
   */
  private void openFiles() {
    File file = new File(this.directory, this.fileName);
    
    System.out.println(strings[8]+file.getAbsoluteFile());

    if (!file.exists()) {
      System.out.println(strings[4]);
      return;
    }
    try {
      this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    } catch (Exception e) {
      System.out.println(strings[7]);
      e.printStackTrace(System.out);
      this.reader = null;

      return;
    }
    file = new File(this.directory, new StringBuilder().append(this.fileName).append(strings[6]).toString());
    try {
      this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
    } catch (Exception e) {
      System.out.println(strings[5]);

      e.printStackTrace(System.out);
      this.writer = null;
    }
  }

  /**
   * Close failures are ignored, and both fields are nulled regardless so a later openFiles starts
   * from a clean state.
   */
  private void closeFiles() {
    if (this.reader != null) {
      try {
        this.reader.close();
      }
      catch (Exception e) {
      }
    }
    this.reader = null;
    if (this.writer != null) {
      try {
        this.writer.close();
      }
      catch (Exception e) {
      }
    }
    this.writer = null;
  }

  public void execute(String dir, String file, String parm) {
    this.directory = dir;
    this.fileName = file;
    // Write-back is enabled only when parm equals strings[0].
    if (parm.equals(strings[0])) {
      this.writeEnabled = true;
    } else {
      this.writeEnabled = false;
    }
    openFiles();
    if (this.reader == null) {
      return;
    }
    while (true) {
      AtiFactoryShipment shipment = readShipment();

      if (shipment == null && AtiFactoryOrder.count == 0) {
        break;
      } else if (shipment != null && this.writeEnabled) {
        writeShipment(this.writer, shipment);
      }
      // Without an interface, shipments are still read and optionally written.
      if (this.externalInterface == null) {
        continue;
      }
      try {
        this.externalInterface.shipment(shipment);
      } catch (Exception e) {
        // A throwing interface ends the loop only while AtiFactoryOrder.count is nonzero;
        // otherwise reading continues.
        if (AtiFactoryOrder.count != 0) {
          break;
        }
      }
    }
    closeFiles();
    if (this.externalInterface != null) {
      try {
        this.externalInterface.discoveryComplete(false);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Expects directory, file name and write flag as the three arguments. Printing them first also
   * checks that all three exist, since a missing one throws and strings[1] is printed instead.
   */
  public static void main(String[] args) {
    AtiFactoryFileParser parser = new AtiFactoryFileParser();
    try {
      System.out.println(args[0]);
      System.out.println(args[1]);
      System.out.println(args[2]);
    }
    catch (Exception e) {
      System.out.println(strings[1]);
      return;
    }
    parser.execute(args[0], args[1], args[2]);
  }

  /**
   * Header lines must have exactly three tokens (keyword, shipment type, node); any other count is
   * ignored.
   */
  private void setShipmentHeader(Vector<String> tokens, AtiFactoryShipment shipment) {
    if (tokens.size() != 3) {
      return;
    }
    shipment.type(tokens.elementAt(1));
    shipment.node(tokens.elementAt(2));
  }

  public void registerExternalInterface(AtiIPDExternalInterface externalInterface) {
    this.externalInterface = externalInterface;
  }

  /**
   * Writes one line per entity order, grouped by entity class, then one line per relationship.
   * Hashtable key order is unspecified, so line order within a class can vary between runs.
   */
  @SuppressWarnings("rawtypes")
  private void writeShipment(BufferedWriter writer, AtiFactoryShipment shipment) {
    if (writer == null) {
      return;
    }
    Enumeration enumeration = shipment.entityClasses();

    for (boolean moreClasses = true; moreClasses;) {
      moreClasses = false;
      if (enumeration.hasMoreElements()) {
        String eclass = (String)enumeration.nextElement();
        Hashtable orders = shipment.entityOrders(eclass);
        Enumeration orderKeys = orders.keys();

        for (boolean moreOrders = true; moreOrders;) {
          moreOrders = false;
          if (orderKeys.hasMoreElements()) {
            String orderKey = (String)orderKeys.nextElement();
            Hashtable attributes = ((AtiEntityOrder)orders.get(orderKey)).attributes();
            String attributeText = "";

            Enumeration attributeKeys = attributes.keys();
            for (boolean moreAttributes = true; moreAttributes;) {
              moreAttributes = false;
              if (attributeKeys.hasMoreElements()) {
                // Attributes are joined with strings[2]; commas inside the joined text are then
                // turned into spaces.
                if (attributeText.length() > 0) attributeText = new StringBuilder().append(attributeText).append(strings[2]).toString();
                String key = (String)attributeKeys.nextElement();
                String value = (String)attributes.get(key);
                attributeText = new StringBuilder().append(attributeText).append(key).append("").append(value).toString();

                moreAttributes = true;
              }
            }
            attributeText = attributeText.replace(',', ' ');
            try {
              writer.write(new StringBuilder().append(shipment.node()).append("").append(eclass).append("").append(orderKey).append("").append(attributeText).toString());
              writer.newLine();
            }
            catch (Exception e) {
            }

            moreOrders = true;
          }
        }

        moreClasses = true;
      }
    }

    // Relationship lines carry the parent's and child's class and name rather than their ids.
    enumeration = shipment.relateClasses();
    for (boolean more = true; more;) {
      more = false;
      if (enumeration.hasMoreElements()) {
        String rclass = (String)enumeration.nextElement();
        Vector crel = shipment.relateOrders(rclass);

        for (int n = 0; n < crel.size(); n++) {
          AtiRelationshipOrder order = (AtiRelationshipOrder)crel.elementAt(n);
          try {
            writer.write(new StringBuilder().append(shipment.node()).append(strings[3]).append(rclass).append("").append(order.parent().orderClass()).append("").append(order.parent().name()).append("").append(order.child().orderClass()).append("").append(order.child().name()).toString());
            writer.newLine();
          }
          catch (Exception e) {
          }
        }

        more = true;
      }
    }
  }

  /**
   * A one-character input is flipped with 54 before xorToString; inputs of any other length pass
   * through unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 54;
    }
    return c;
  }
  /**
   * XORs each char in place with a key that repeats every five positions and returns the interned
   * result. Example: index 6 uses 6 % 5 = 1, so its key is 74.
   */
  private static String xorToString(char[] cc) {
    for (int n = 0, nl = cc.length; n<nl; n++) {
      int keyChar = 0;
      switch (n%5) {
        case  0: keyChar = 122; break;
        case  1: keyChar = 74; break;
        case  2: keyChar = 87; break;
        case  3: keyChar = 92; break;
        default: keyChar = 54; break;
      }
      cc[n] ^= keyChar;
    }
    return new String(cc).intern();
  }
}
