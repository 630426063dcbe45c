package com.ralnoro.console.plugins.authmgr.model;

/**
 * PermissionDisplayCtrl class contains properties which specify
 *    ON/OFF status of a checkbox control:
 * 
 * trueStatus          - Checkbox "checked" or "unchecked" status
 * editableStatus      - Whether checkbox is editable or not
 * fromACTStatus       - Status from ACT rules
 * fromInheritStatus   - Status from inheritance rules
 * override            - Whether an explicit setting overrides ACT or inherited status
 *
 */
public class PermissionDisplayCtrl {

   /**
    * The status fields stay null until set. Only m_override defaults to false. The getters return
    * Boolean, so a no-arg instance unboxed by a caller such as setValueAt throws
    * NullPointerException.
    */
   Boolean   m_trueStatus = null;
   Boolean   m_editableStatus = null;
   Boolean   m_fromACTStatus = null;
   Boolean   m_fromInheritStatus = null;
   Boolean   m_override = new Boolean(false);

   public PermissionDisplayCtrl() {}   // Public no-arg constructor

   /**
    *  Full-argument constructor
    */
   public PermissionDisplayCtrl(boolean bTrueStatus,
                                boolean bEnablementStatus,
                                boolean bFromACT,
                                boolean bFromInherit) 
   {
      // bEnablementStatus becomes the editable status. All four values are stored as Boolean
      // objects.
      setTrueStatus(bTrueStatus);
      setEditableStatus(bEnablementStatus);
      setFromACTStatus(bFromACT);
      setFromInheritStatus(bFromInherit);
   }

    // "get" methods
   public Boolean getTrueStatus() { return m_trueStatus; }
   public Boolean getEditableStatus() { return m_editableStatus; }
   public Boolean getFromACTStatus() { return m_fromACTStatus; }
   public Boolean getFromInheritStatus() { return m_fromInheritStatus; }
   public Boolean getOverride() { return m_override; }

   // "setters"
   public void setEditableStatus(boolean bStatus) { m_editableStatus = new Boolean(bStatus); }
   public void setTrueStatus(boolean bStatus) { m_trueStatus = new Boolean(bStatus); }
   public void setFromACTStatus(boolean bStatus) { m_fromACTStatus = new Boolean(bStatus); }
   public void setFromInheritStatus(boolean bStatus) { m_fromInheritStatus = new Boolean(bStatus); }
   public void setOverride(boolean bStatus) { m_override = new Boolean(bStatus); }

   // Dump contents of PDC object to STDOUT
   public void dumpPDC()
   {
      // Every field must be non-null here, so this needs the full constructor or all setters
      // called first.
      System.out.print("\nPDC Dump for:"+this.toString()+"\n");
      System.out.print("   m_trueStatus: "+m_trueStatus.toString()+"\n");
      System.out.print("   m_editableStatus: "+m_editableStatus.toString()+"\n");
      System.out.print("   m_fromACTStatus: "+m_fromACTStatus.toString()+"\n");
      System.out.print("   m_fromInheritStatus: "+m_fromInheritStatus.toString()+"\n");
      System.out.print("   m_override: "+m_override.toString()+"\n");

   }

}  // ---- End-of PermissionDisplayCtrl Class ----- //
