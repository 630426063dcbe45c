/* Stand-in for the metadata server's VariableArray2dOfStringHolder: the out parameter holding a table of strings (rows of columns). */
package com.ralnoro.iom.SASIOMDefs;

public final class VariableArray2dOfStringHolder
{
    public String[][] value;

    public VariableArray2dOfStringHolder()
    {
    }

    public VariableArray2dOfStringHolder(String[][] initial)
    {
        value = initial;
    }
}
