package PelvoNia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.Vector;

class FontSetter {
    private Font font_;
    private boolean fontFound_p_ = false;


    /**
     * Names are tried in the order of accept, so the first acceptable name wins. If none is
     * available, the first system font is used and fontFound_p stays false. An empty system list
     * makes availableFonts[0] throw.
     */
    public FontSetter ( String[] accept, int style, int size ) {
        String[] availableFonts = Toolkit.getDefaultToolkit().getFontList();
        for ( int i = 0; i < accept.length; i++ ) {
            for ( int j = 0; j < availableFonts.length; j++ ) {
                if ( accept[i].equals( availableFonts[j] ) ) {
                    font_ = new Font( availableFonts[j], style, size );
                    fontFound_p_ = true;
                    return;
                }
            }
        }
        font_ = new Font( availableFonts[0], style, size );
    }

    public boolean fontFound_p() { return fontFound_p_; }

    /**
     * Every element must be a Component, or the cast throws ClassCastException.
     */
    public void setComponentFonts( Vector controls )
    {
        for ( int i = 0; i < controls.size(); i++ ) {
            ((Component) controls.elementAt(i)).setFont( font_ );
        }
    }

}
