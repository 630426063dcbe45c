package com.ralnoro.plugins.common.util;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that query the metadata server's security and status interfaces through the
 * workspace's CMR handle.
 */
public class AuthorizationUtil {

 

        /**
          *   Uses ISecurity.IsAuthorized to determine authorization for the passed-in object URI and the passed-in permission name.
          *   The object can be of any type. The method first obtains the ISecurity interface, uses it to determine the
          *   object's authorization settings.
          *   @param the URI of the object to check
          *   @param the permission name that is being checked
          *
          *   @return true if permission is granted
          *                   false if permission denied
          *
         */


        public static boolean isAuthorized(String _objectURI, String _perm)
        {

                IOMI  oi = null;
                ISecurity iSec = null;
                oi = Workspace.getWorkspace().getCMRHandle();
                // Without a CMR handle no check is made and permission is treated as denied.
                if (oi != null)
                {
                        try
                        {
                                StringHolder permCond = new StringHolder();
                                BooleanHolder val = new BooleanHolder();

                                // Any failure from here on, remote or otherwise, is reported and
                                // ends in a false result. Callers cannot tell an error from a
                                // denial.
                                iSec = Workspace.getMdFactory().getConnection().MakeISecurityConnection(oi);
                                iSec.IsAuthorized("", _objectURI, _perm, permCond, val);
                                if(!val.value){
                                    return false;
                                } else {
                                    return true;
                                }
                        }
                        catch (RemoteException ex)
                        {
                                Workspace.handleRemoteException(ex);
                        }
                        catch (Exception e)
                        {
                                e.printStackTrace();
                        }
                        finally
                        {
                                 // Runs on every path, including after a return inside the try, so
                                 // the security connection is released each time a check is
                                 // attempted.
                                 closeISecurityConnection(iSec);
                        }
                }          
                return false;
        }

        /**
         * Returns the text of the first ModelVersion element in the server status reply. It
         * returns an empty string when that element has no text or the request fails.
         */
        public static String getModelVersion() {
            String status = "<ModelVersion/>";
            StringHolder responseHolder = new StringHolder();

            // get the CMRHandle
            IOMI cmrHandle = Workspace.getWorkspace().getCMRHandle();
            MdOMRConnection factory = null;
            IServer _server = null;

            // Connect to the Object Manager
            try {
                factory = Workspace.getMdFactory().getConnection();
                _server = factory.MakeIServerConnection(cmrHandle);
                _server.Status(status, responseHolder, "");
                Document domDoc;

                // The reply is wrapped in a single metadata root so it parses as one document even
                // if it holds several top-level elements.
                domDoc = Workspace.getMdFactory().getOMIUtil().parseXML("<metadata>" + responseHolder.value + "</metadata>");
                NodeList nl = domDoc.getElementsByTagName("ModelVersion");
                Node n = nl.item(0);
                  NodeList child = n.getChildNodes();
                  Node innerNode = child.item(0);
                  String retString = "";
                  if (innerNode != null){
                      retString = innerNode.getNodeValue();
                  }

                  return retString;

            } catch (RemoteException e) {
                Workspace.handleRemoteException(e);
            } catch (MdException e) {
                MessageUtil.displayMetadataExceptionMessage(e, "ACCESSING");
                e.printStackTrace();
            } catch (GenericError e) {
                MessageUtil.displayMessage(e.getLocalizedMessage());
            } finally {
                closeIServerConnection(_server);
            }
            return "";
        }

        public static boolean hasManageCredentialsMetadataPermission(String id)
        {
                return isAuthorized(id, "ManageCredentialsMetadata");
        }

        public static boolean hasManageMemberMetadataPermission(String member)
        {
                return isAuthorized(member, "ManageMemberMetadata");
        }

        private static void closeIServerConnection(IServer iserver)
        {
                try
                {
                        iserver._release();
                }
                catch (Exception se)
                {

                }
        }

        /**
         * Failures while releasing are ignored, including a null handle when the connection was
         * never made. Because of this, an exception here cannot replace the result already chosen.
         */
        private static void closeISecurityConnection(ISecurity isecurity)
        {
                try
                {
                        isecurity._release();
                        isecurity = null;
                }
                catch (Exception se)
                {

                }
        }

}
