/* Stand-in for the metadata server's Group type: a generic group of objects. Implemented by the stand-in's generic object (MdObj). */
package com.ralnoro.metadata.remote;

public interface Group extends Root
{

}
