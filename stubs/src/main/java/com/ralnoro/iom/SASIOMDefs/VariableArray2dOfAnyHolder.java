/* Stand-in for the metadata server's VariableArray2dOfAnyHolder: the out parameter holding a table of values (rows of columns). */
package com.ralnoro.iom.SASIOMDefs;

public final class VariableArray2dOfAnyHolder
{
    public org.omg.CORBA.Any[][] value;

    public VariableArray2dOfAnyHolder()
    {
    }

    public VariableArray2dOfAnyHolder(org.omg.CORBA.Any[][] initial)
    {
        value = initial;
    }
}
