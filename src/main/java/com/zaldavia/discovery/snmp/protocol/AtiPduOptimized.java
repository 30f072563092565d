package com.zaldavia.discovery.snmp.protocol;

// This class treats the varbinds as a multi-row table: the getters address
// the varbinds of the current row only.  The usage is:
//    PDU:  setRowSize or setRowSize(n), accepting numRows=numVars/n
//    Looper:  while (hasMoreRows()) { doGetvars; process; nextRow(); }
// The ::toGetNext creates a new PDU that does NOT know it's on multiple rows.

public class AtiPduOptimized extends AtiPdu {

   protected int rowSize;
   protected int numRows;
   protected int currentRow;

   public AtiPduOptimized() {
      numRows = 1;
      currentRow = 0;
      rowSize = 1;
   }

   public AtiPduOptimized(String host, String community, int log_flags) {
      super(host, community, log_flags);
      numRows = 1;
      currentRow = 0;
      rowSize = 1;
   }

   public void setRowSize(int rowNumVars) {
      if (rowNumVars <= 0) {
         return;
      }
      rowSize = rowNumVars;
      numRows = getNumVars()/rowNumVars;  // Using SuperClass getNumVars
   }

   // call setRowSize with the entire varbind stack in one row
   @Override
   public void setRowSize() {
      rowSize = getNumVars();  // Using SuperClass getNumVars
      numRows = 1;
   }

   public int rowSize() { return rowSize; };

   public int numRows() { return numRows; };

   // Row iterator methods
   public boolean hasMoreRows() {
      return currentRow < numRows ? true : false;
   }

   public boolean nextRow() {
      currentRow++;
      return hasMoreRows();
   }

   public void resetRow() {
      currentRow=0;
   }

   // index of the first varbind of the current row
   private int rowOffset() {
      return currentRow*rowSize;
   }

   // factory method to make a PduGetNext following the conventional one-row work
   @Override
   public AtiPdu toGetNext(String source) {
      AtiPduOptimized s = new AtiPduOptimized(source, getCommunity(), 0);
      resetRow();
      return buildGetNext(s, source);
   }

   // factory method to make a PduGetBulk following the conventional one-row work
   @Override
   public AtiPdu toGetNextBulk(String source, int nonrep, int maxrep) {
      AtiPduOptimized s = new AtiPduOptimized(source, getCommunity(), 0);
      resetRow();
      return buildGetBulk(s, source, nonrep, maxrep);
   }

   // For a bulk request only the current row of the response is compared.
   @Override
   public boolean inSameTable(AtiPdu r) {
      if (isGetBulk())
         return matchesRows(r, rowOffset(), rowSize);
      else
         return matchesRows(r, 0, r.getNumVars());
   }

   private boolean matchesRows(AtiPdu r, int index_offset, int num_vars) {
      if (getNumVars() != num_vars) return false;
      for (int i = 0; i < num_vars; i++) {
         AtiAsnObjectId n  = getOid(i);
         AtiAsnObjectId R  = r.getOid(index_offset+i); // note R offset
         if (R.sameSize(n)) return false;
         else if (!R.startsWith(n)) return false;
      }
      return true;
   }

   @Override
   public AtiAsnObjectId getOid(int i) {
      return oidAt(rowOffset()+i);
   }

   private AtiAsnObjectId oidAt(int i) {
      return varbinds.elementAt(i).get_Oid();
   }

   @Override
   public AtiAsnObjectId getOid(int[] id) {
      return findOid(id, rowOffset(), rowSize);
   }

   private AtiAsnObjectId findOid(int[] id, int index_offset, int num_vars) {
      for (int i = 0; i < num_vars; i++) {
         if (oidAt(index_offset+i).startsWith(id))
            return oidAt(index_offset+i);
      }
      return null;
   }

   // Get the i'th Value
   @Override
   public AtiAsnObject getValue(int i) {
      return valueAt(rowOffset()+i);
   }

   private AtiAsnObject valueAt(int i) {
      return varbinds.elementAt(i).get_value();
   }

   // Get the Value of an OID
   @Override
   public AtiAsnObject getValue(int[] id) {
      return findValue(id, rowOffset(), rowSize);
   }

   private AtiAsnObject findValue(int[] id, int index_offset, int num_vars) {
      for (int i = 0; i < num_vars; i++) {
         if (oidAt(index_offset+i).startsWith(id))
            return valueAt(index_offset+i);
      }
      return null;
   }

}
