/*
 * Centred AWT label, initially showing "-1", that reports a fixed 250-pixel width and the height
 * given at construction as both its minimum and its preferred size.
 */
package PelvoNia;

import java.awt.Dimension;
import java.awt.Label;

class Swatch extends Label
{
    int height;

    Swatch(int height) 
    {
        super("-1", Label.CENTER);
        this.height = height;
    }
 
    public Dimension getMinimumSize()   
    {
        return new Dimension(250, height);
    }

    public Dimension getPreferredSize()   
    {
        return new Dimension(250, height);
    }

}
