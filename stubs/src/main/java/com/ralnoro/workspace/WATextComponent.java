/* Stand-in for the console's text component contract: a behaviour (normal, label-like, never editable) and a length limit. */
package com.ralnoro.workspace;

public interface WATextComponent
{
    void setBehavior(int eBehavior);

    int getBehavior();

    void setMaxCharacters(int nMaxCharacters);
}
