package PelvoNia;

import java.awt.Color;

/**
 * Receives a colour map one entry at a time; update is true on the entry after which the owner
 * should refresh.
 */
public interface ColorMapOwner {
   void setIndexAndColor(int index, Color c, boolean update);
}
