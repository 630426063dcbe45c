/*
 * Declares what a node gives its renderer: icons per type, a display name and a tooltip.
 */
package com.ralnoro.plugins.common.visuals;

import javax.swing.Icon;

public interface TreeIconNode {
  public Icon getIcon(int type);
  public Icon getExpandedIcon(int type);

  public String getDisplayName();
  public String getToolTipText();
}
