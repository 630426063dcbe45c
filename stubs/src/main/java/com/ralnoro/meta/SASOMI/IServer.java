/* Stand-in for the metadata server's IServer interface: Status answers each element of the request with the
   server's value (ModelVersion, PlatformVersion, ServerLocale). */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

public interface IServer extends org.omg.CORBA.Object
{
    void Status(String request, StringHolder response, String options) throws GenericError;
}
