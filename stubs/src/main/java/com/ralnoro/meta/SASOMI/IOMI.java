/* Stand-in for the metadata server's IOMI handle (the connection's CMR handle): a CORBA object that also
   implements ISecurity_1_1, IPasswordControl, IServer and (unless standin.server.noSecurityAdmin=true)
   ISecurityAdmin, reached through the Helper classes' narrow(). */
package com.ralnoro.meta.SASOMI;

public interface IOMI extends org.omg.CORBA.Object
{
}
