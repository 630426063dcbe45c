/* Stand-in for the metadata server's SecuredTable type: a secured table. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

public interface SecuredTable extends Root
{

}
