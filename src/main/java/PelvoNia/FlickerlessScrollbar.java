/*
 * Defines a fixed-size 192 by 15 scrollbar that listens to its own adjustments and forwards a
 * change to its ColorEditor, passing its ColorProducer, only when the value differs from the last
 * one seen. setWatcherAndParent must run before the user moves it, because parent starts null.
 * setValues records the value set from outside only while mouseInside is false.
 */
package PelvoNia;

import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class FlickerlessScrollbar extends Scrollbar
			     implements AdjustmentListener {
    int previous_value;
    ColorProducer watcher = null;
    ColorEditor parent;
    FlickerlessScrollbar( int orient, int initial, int vExtent, int min, int max) {
	super( orient, initial, vExtent, min, max);
	// Starts at -1 so the first real adjustment always differs and is forwarded, unless a
	// scrollbar's range can actually report -1.
	previous_value = -1;
	addAdjustmentListener( this );
    }

    void setWatcherAndParent( ColorProducer w, ColorEditor p )
    {
	watcher = w;
	parent  = p;
    }

    int lastValueToOutsideWorld = -1;
    boolean mouseInside = false;

    public void setValues( int v, int vExtent, int min, int max ) {
	super.setValues( v, vExtent, min, max );
	if (! mouseInside ) { lastValueToOutsideWorld = v; }
    }

    public void adjustmentValueChanged( AdjustmentEvent event ) {

	int latest_value = event.getValue();
	if ( latest_value != previous_value ) {
	    previous_value = latest_value;
	    parent.shareValue( watcher, true );
	}
    }

    public Dimension getMinimumSize() {
	return new Dimension( 192, 15 );
    }
    public Dimension getPreferredSize() {
	return new Dimension( 192, 15 );
    }

}
