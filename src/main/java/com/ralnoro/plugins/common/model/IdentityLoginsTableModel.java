package com.ralnoro.plugins.common.model;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The table model for the identity login list.
 * 
 */
public class IdentityLoginsTableModel extends WsAbstractTableModel
{
  /********************************************************** 
   constant variables 
  **********************************************************/

  private static final long serialVersionUID = 1L;
  /**
   * Each index is both a slot in m_aColumns and a col value handled in getValueAt, so keep all
   * three in step.
   */
  public static final int DOM_COLUMN = 0;
  public static final int UID_COLUMN = 1;
  public static final int PWD_COLUMN = 2;

  /********************************************************** 
   member variables 
  **********************************************************/

  //
  // The list of authenticationdomains
  //
  private List m_domainList;

  //
  // Resource bundle associated with this class.
  // All NLS strings should be obtained from this
  // bundle.
  //
  protected static WAdminResource bundle = new WAdminResource(IdentityLoginsTableModel.class);

  //
  // Flag indicating whether the model object has changed.
  //
  protected boolean m_bModelObjChanged = false;

  //
  // Flag indicating whether the contents of the
  // table have changed.
  //
  protected boolean m_bContentsChanged = false;

  //
  // List of table items which were removed from the table.
  //
  protected ArrayList m_rmvdTableItems = new ArrayList(4);

  //
  // Identity whose logins are shown
  //
  protected Identity m_identityObj = null;

  /********************************************************** 
   method definations 
  **********************************************************/


  /**
  * The constructor of the class which accepts as an argument
  * a reference to the identity object to enable building the
  * table model UI.
  * 
  */
  public IdentityLoginsTableModel(Identity identityObj)
  {
    // The identity must not be null: the constructor reads its object store and repository ID, and
    // refreshModelData reads its logins.
    m_identityObj = identityObj;

    // metadata request flags
    int flags = 8456;

    // One column per index constant, each 200 wide.
    m_aColumns = new WsAbstractTableColumn[3];

    WsStringTableColumn column = new WsStringTableColumn(DOM_COLUMN,
      bundle.getString("Login.Label.DOMAIN.txt"),
      200);
    m_aColumns[DOM_COLUMN] = column;

    column = new WsStringTableColumn(UID_COLUMN,
      bundle.getString("Login.Label.UID.txt"),
      200);
    m_aColumns[UID_COLUMN] = column;

    column = new WsStringTableColumn(PWD_COLUMN,
      bundle.getString("Login.Label.PWD.txt"),
      200);
    m_aColumns[PWD_COLUMN] = column;


    //
    // Populate the domain list
    //
    try
    {
      //get all authentication domains
      m_domainList = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
        m_identityObj.getObjectStore(), "A0000001." + m_identityObj.getRepositoryID(), "AuthenticationDomain", flags, "");
    }
    catch(MdException e)
    {
      // On a metadata failure the domain list becomes empty, so isOnDomainList and addLogin can
      // still iterate over it and add to it.
      e.printStackTrace();
      m_domainList = new ArrayList();
    }catch(java.rmi.RemoteException re){
      Workspace.getDefaultLogger().error("", re);
      m_domainList = new ArrayList();
    }

  }


  /**
   *  Builds the table items from the given logins.
   */
  protected Vector buildTableItems(AssociationList logins)
  {
    // Each element is cast to Login. Any exception, a failed cast included, ends the copy and
    // returns the logins gathered up to that point.
    Vector tItems = new Vector();
    try
    {

      //
      // Add the logins to the item list
      //
      for(int i = 0; i < logins.size() ; i++)
      {
        Login login = (Login)logins.elementAt(i);
        tItems.addElement(login);
      }

    }

    catch(Exception e)
    {
      // TODO: handle as per the throwable type
      e.printStackTrace();
    }
    return tItems;
  }

  /**
   * Set the table iten list for the model.
   * @param rowItems The table items.
   */
  public void setItemList(Collection rowItems)
  {
    // Replaces the rows rather than appending to them, then fires a single populated event.
    clear();
    m_lData.addAll(rowItems);
    fireTableModelPopulated();
  }

  /**
   * Clear the contents of the table model and
   * refreshe the data.
   */
  public void refreshModelData()
  {
    refreshModelData(true);
  }

  /**
   * Clear the contents of the table model and refresh the data.
   *
   * @param bGoToServer The flag indicating whether the server is hit
   * or the data is loaded from the local repository.
   */
  public void refreshModelData(boolean bGoToServer)
  {
    try
    {
      if(bGoToServer)
      {
        // When going to the server, the locally held login list is emptied first, before the list
        // is fetched with bGoToServer true.
        m_identityObj.getLogins(false).clear();
      }
      setItemList(buildTableItems(m_identityObj.getLogins(bGoToServer)));
    }
    catch(MdException e)
    {
      // TODO: handle as per the throwable type
      e.printStackTrace();
      // On a metadata failure the table is emptied rather than left showing the previous rows.
      setItemList(new Vector());
    } catch(java.rmi.RemoteException re){
      Workspace.getDefaultLogger().error("", re);
      setItemList(new Vector());
    }
    // Both change flags are reset after every refresh, a failed one included, so freshly loaded
    // rows never count as edited.
    setModelObjChanged(false);
    setContentsChanged(false);
  }

  /**
   *
   * Overriden method of TableModel; This method indicates whether
   * the cell is editable. No cell is editable.
   *
   * @param row   The row of the column.
   * @param column The column of the row.
   *
   * @return always <CODE>false</CODE>.
   */
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }


  public Class getColumnClass(int columnIndex)
  {
    return String.class;
  }
  /**
   * Overriden method of TableModel; this method returns the object
   * at the specified row and col.
   *
   * @param row    The row of the column.
   * @param column The column of the row.
   * @return The object at the row and column specified.
   */
  public Object getValueAt(int row, int col)
  {
    try
    {
      Object retval = "";
      // A row at or past the end of the data yields an empty string instead of an index error.
      if(row >= m_lData.size())
        return retval;
      Login tableItem = (Login)m_lData.get(row);

      switch(col)
      {
        case DOM_COLUMN:
          try
          {
            // A login without a domain shows a blank cell. On a metadata error the cell is blank
            // and a message is shown from inside this getter.
            retval = tableItem.getDomain() == null ? "" : tableItem.getDomain().getName();
          }
          catch(MdException exc)
          {
            // TODO: handle as per the throwable type
            retval = "";
            MessageUtil.displayMetadataExceptionMessage(exc, "");
          } catch (java.rmi.RemoteException re){
            Workspace.getDefaultLogger().error("", re);
          }
          break;
        case UID_COLUMN:
          retval = tableItem.getUserID() == null ? "" : tableItem.getUserID();
          break;
        case PWD_COLUMN:
          // The password itself is never shown. Any non-empty password appears as eight asterisks,
          // so its length is hidden as well.
          retval = tableItem.getPassword() == null || tableItem.getPassword().length() <= 0 ? "" : "********";
          break;
        default:
          retval = "";
          break;
      }
      return retval;
    }
    catch(java.rmi.RemoteException re)
    {
      Workspace.handleRemoteException(re);
    }
    return "";



  }

  /**
   * Utility method which indicates whether the passed
   * CMetadata object is in the list.
   *
   * @return <CODE>true</CODE> if the CMetadata object is in the table list,
   *  <CODE>false</CODE> if it is not.
   */
  public boolean containsMetaObj(CMetadata matchTarget)
  {
    try
    {
      boolean retval = false;


      for(int i = 0; i <  m_lData.size(); i++)
      {
        Login currLogin = (Login)m_lData.get(i);
        // Logins are matched by FQID string, not by object identity, so two references to the same
        // metadata object count as one.
        if(currLogin.getFQID().compareTo(matchTarget.getFQID()) == 0)
        {
          retval = true;
          break;
        }
      }
      return retval;
    }
    catch(java.rmi.RemoteException re)
    {
      Workspace.handleRemoteException(re);
    }
    return false;


  }


  /**
   * check whether the passed user login already exist.
   *
   * @return <CODE>true</CODE> if the login is in the table list,
   *  <CODE>false</CODE> if it is not.
   */
  public boolean isLoginAlreardyExist(String usrID, AuthenticationDomain domain)
  {
    // A login matches when the user IDs are equivalent and the domains are the same object, are
    // both null, or have equal names. The name check is case-sensitive.
    for(int i = 0; i <  m_lData.size(); i++)
    {
      Login login = (Login)m_lData.get(i);
      try
      {
        // Exceptions are caught per login, so a failed lookup skips only that login and the scan
        // goes on.
        if(login.getUserID() != null && isEquivalentUserID(login.getUserID(), usrID))
        {

          // The identity check covers the both-null case. After the next check neither domain is
          // null when their names are compared.
          if (login.getDomain() == domain)
            return true;

          //at least 1 domain is not null
          if ( (((login.getDomain() == null) && (domain != null)) ||
            ((login.getDomain() != null) && (domain == null))) )
            continue;

          if(login.getDomain().getName().equals(domain.getName()))
            return true;
        }
      }
      catch(MdException e)
      {
        // TODO: handle as per the throwable type
        e.printStackTrace();
      }
      catch (java.rmi.RemoteException re)
      {
        Workspace.getDefaultLogger().error("", re);
      }
    }


    return false;
  }

  /**
   * Compares IDs ignoring case, and also treats a backslash form and an at-sign form as equal.
   * Both arguments must be non-null.
   */
  private boolean isEquivalentUserID(String userID1,String userID2)
  {
    //1. comare two ids directly.
    if(userID1.equalsIgnoreCase(userID2))
      return true;

    //convert Domain\User format id into User@Domain format
    if(userID1.indexOf("@") != -1)
    {
      if(userID2.indexOf("\\") != -1)
      {
        // The ID is split at its first backslash and the two parts are swapped: CORP\jdoe becomes
        // jdoe@CORP.
        String id2 = userID2.substring(userID2.indexOf("\\") + 1) + "@" + userID2.substring(0,userID2.indexOf("\\"));
        if(userID1.equalsIgnoreCase(id2))
          return true;
      }
    }
    else if(userID1.indexOf("\\") != -1)
    {
      if(userID2.indexOf("@") != -1)
      {
        // The same conversion, applied when the backslash form is the first argument.
        String id1 = userID1.substring(userID1.indexOf("\\") + 1) + "@" + userID1.substring(0,userID1.indexOf("\\"));
        if(userID2.equalsIgnoreCase(id1))
          return true;
      }
    }

    return false;
  }
  /**
   * Returns the list of authentication domains.
   */
  public java.util.List getDomainList(){
    return m_domainList;
  }

  /** Decide whether a domain is already on the domain list. */
  public boolean isOnDomainList(AuthenticationDomain domain){
    if (domain == null)
      return false;
    try
    {
      for (int index = 0; index < m_domainList.size() ; index++){
        AuthenticationDomain authDomain = (AuthenticationDomain) m_domainList.get(index);
        // Domains are matched by name, ignoring case, not by object identity.
        if (authDomain != null && domain.getName() != null && (authDomain.getName()).equalsIgnoreCase(domain.getName())){
          return true;
        }
      }
      return false;
    }
    catch(java.rmi.RemoteException re)
    {
      Workspace.handleRemoteException(re);
    }
    return false;
  }

  /**
   * Adds a login to the table model and also the domain
   * list if it is not there yet.
   *
   * @param login The new Login object.
   * @return true if the login is added into the model.
   */
  public boolean addLogin(Login login)
  {
    // A login whose FQID is already listed is refused, and the rows and flags are left unchanged.
    if(login == null || containsMetaObj(login))
      return false;

    //add to model list
    m_lData.add(login);

    //add domain to domain list
    try{
      // Keeps every added login's non-null domain on the list returned by getDomainList.
      if (login.getDomain() != null && !isOnDomainList(login.getDomain()))
        m_domainList.add(login.getDomain());
    }
    catch(MdException e)
    {
      // TODO: handle as per the throwable type
      e.printStackTrace();
    }catch(java.rmi.RemoteException re){
      Workspace.getDefaultLogger().error("", re);
    }


    setContentsChanged(true);
    // A new login is always appended, so the inserted row is the last index.
    fireTableRowsInserted(m_lData.size()-1, m_lData.size()-1);
    return true;

  }

  /**
   * Removes the table item at the specified row
   * from the table.
   *
   * @param rowIndex The row index to be removed from the table.
   * @return true if a table item was removed.
   */
  public boolean removeTableItem(int rowIndex)
  {
    // The row is recorded for later purging before it is removed. An out-of-range index throws
    // here, before anything has changed.
    m_rmvdTableItems.add(m_lData.get(rowIndex));

    // remove(int) returns the element it removed, so this fails only for a stored null row.
    if(m_lData.remove(rowIndex) != null)
    {
      setContentsChanged(true);
      fireTableRowsDeleted(rowIndex, rowIndex);
      return true;
    }

    return false;
  }

  /**
   * Clear out the list of table items which could be
   * purged from the table model
   *
   */
  public void clearRmvdTableItems()
  {
    m_rmvdTableItems.clear();
  }

  /**
   * Get the list of table item which could be purged from
   * the table model, because the user removed them.
   *
   * @return The list of table items removed from the model.
   */
  public List getRmvdTableItems()
  {
    // This returns the live list, not a copy, so clearRmvdTableItems also empties what callers are
    // holding.
    return m_rmvdTableItems;
  }

  /**
   * Returns the table object at the specified index.
   *
   * @return The table object at the specified index.
   */
  public Login getObjectAt(int index)
  {
    return (Login)m_lData.get(index);
  }

  /**
   * Set the status of the model obj as changed or not changed.
   *
   *@param bChanged <CODE>true</CODE> if the model object has changed,
   *                <CODE>false</CODE> if it has not.
   */
  public void setModelObjChanged(boolean bChanged)
  {
    m_bModelObjChanged = bChanged;
  }

  /**
   * Indicates whether the model object has changed or not.
   *
   * return <CODE>true</CODE> if the model object has changed,
   *               <CODE>false</CODE> if it has not.
   */
  public boolean hasModelObjChanged()
  {
    return m_bModelObjChanged;
  }

  /**
   * Set the status of the contents of the table model.
   *
   *@param bChanged <CODE>true</CODE> if the table contents have changed,
   *                <CODE>false</CODE> if they have not.
   */
  public void setContentsChanged(boolean bChanged)
  {
    m_bContentsChanged = bChanged;
  }

  /**
   * Indicates whether the contents of the table have changed
   * Changes would mean an addition or a removal of a table
   * item.
   *
   * return <CODE>true</CODE> if the table items have changed,
   *               <CODE>false</CODE> if they have not.
   */
  public boolean haveContentsChanged()
  {
    return m_bContentsChanged;
  }

  /**
   * Populate the model object from the contents of the table.
   * NOT USED.
   */
  public void populateStore() throws MdException, java.rmi.RemoteException
  {
  }

  /**
   * Populate the contents of the table from the model object.
   * NOT USED.
   */
  public void moveDataToModel() throws MdException, java.rmi.RemoteException
  {

    // Unsupported
  }

  /**
   * Populate the repository from the table.
   */
  public void moveDataToStore() throws MdException, java.rmi.RemoteException
  {

    // Unsupported
  }

  /**
   * Utility method which indicates whether the passed
   * Domain object is in the list.
   *
   * @return <CODE>true</CODE> if the given login/domain
   * combination is in other logins in the lData except for the
   * login with the ID that has the same ID as the one passed in,
   * <CODE>false</CODE> if it is not.
   */
  public boolean domainContainsOtherLogins(String userID, AuthenticationDomain domain)
  {
    // True when some other login in the same domain (same object, both null, or equal names) has a
    // user ID differing from userID, ignoring case.
    for(int i = 0; i <  m_lData.size(); i++)
    {
      Login login = (Login)m_lData.get(i);
      try{
        //compare domain of each login
        if (login.getDomain() == domain)
        {
          // compare the string
          if(!(login.getUserID().equalsIgnoreCase(userID)))
          {
            return true;
          }
          else
            continue;
        }

        //at least 1 domain is not null
        if ( ((login.getDomain() == null) && (domain != null)) ||
          ((login.getDomain() != null) && (domain == null)))
          continue;
        if( (login.getDomain().getName().equals(domain.getName())) &&
          !(login.getUserID().equalsIgnoreCase(userID)) )
          return true;
      }
      catch(MdException e)
      {
        // TODO: handle as per the throwable type
        e.printStackTrace();
      }
      catch (java.rmi.RemoteException re)
      {
        Workspace.getDefaultLogger().error("", re);
      }
    }

    return false;
  }


}
