/*
 * Links three WatchedTextFields to a ColorEditor as hue in degrees (0 to 360) and saturation and
 * brightness in percent (0 to 100). getColor reads them into a Color, and setColor writes a Color
 * back into them.
 */
package PelvoNia;

import java.awt.Color;

class HSBColorControls implements ColorProducer {

    WatchedTextField f1, f2, f3;
    ColorEditor parent;
    HSBColorControls ( ColorEditor p, WatchedTextField t[], Color c ) {
	parent = p;
        // parent must be assigned before this call, which hands it to each field; t needs at least
        // three entries, and setColor needs the fields set first.
        setTextFields( t );
	setColor( c );
    }

    void setTextFields( WatchedTextField t[] ) {
        f1 = t[0];
        f2 = t[1];
        f3 = t[2];
        f1.setWatcherAndParent( this, parent );
        f2.setWatcherAndParent( this, parent );
        f3.setWatcherAndParent( this, parent );
    }

    public Color getColor() {
        String s1, s2, s3;
        s1 = f1.getText();
        s2 = f2.getText();
        s3 = f3.getText();
        int i1, i2, i3;
        float c1, c2, c3;
        try {
            i1 = Integer.parseInt( s1 );
        } catch ( NumberFormatException x ) {
            i1 = 0;
        }
        try {
            i2 = Integer.parseInt( s2 );
        } catch ( NumberFormatException x ) {
            i2 = 0;
        }
        try {
            i3 = Integer.parseInt( s3 );
        } catch ( NumberFormatException x ) {
            i3 = 0;
        }
        // An unparsable field counts as 0. Texts "180", "50" and "100" give 0.5, 0.5 and 1.0,
        // passed to Color.getHSBColor.
        c1 = i1 / 360.0f;
        c2 = i2 / 100.0f;
        c3 = i3 / 100.0f;
	Color c = Color.getHSBColor( c1, c2, c3 );
	return c;
    }
    public void setColor( Color c ) { 
	float hsb[] =  Color.RGBtoHSB( c.getRed(), c.getGreen(), c.getBlue(), new float[3]
	    );
	hsb[0] = hsb[0] * 360.0f;
	hsb[1] = hsb[1] * 100.0f;
	hsb[2] = hsb[2] * 100.0f;
	// The int casts truncate rather than round, so a read and write round trip can move a value
	// down by one unit.
	f1.setText( String.valueOf((int) hsb[0]) );
	f2.setText( String.valueOf((int) hsb[1]) );
	f3.setText( String.valueOf((int) hsb[2]) );
    }
    
}
