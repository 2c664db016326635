/*
 * Holds every parameter of one fractal render: three BigQuaternion coordinates, the FastQuaternion
 * view axes, pixel size, iteration depth, panel layout, colour settings and an optional thumbnail
 * producer. Specs are deep-copied by the copy constructor or assignFrom, compared field by field
 * with equal_p, and written by toString(int, String) as a parenthesized key and value record.
 * correctScale limits the BigQuaternion precision to what the pixel spacing can resolve, and
 * centralCoordinates uses rangeOver to pick which of the three coordinates range applies to.
 */
package PelvoNia;

import java.text.DateFormat;
import java.util.Date;

public class FractalSpec {
    /**
     * center, coeff and trans are arbitrary-precision values, while the view axes vx, vy and vz
     * are plain doubles.
     */
    public BigQuaternion center, coeff, trans;
    public FastQuaternion vx, vy, vz;
    public double range = 2.5;
    /**
     * Holds one of CENTER, COEFF or TRANS below; centralCoordinates maps any other value to
     * center.
     */
    public int rangeOver = CENTER;
    static final int CENTER = 0, COEFF = 1, TRANS = 2;
    public int pix_width = 100;
    public int pix_height = 100;
    public int depth = 254;
    public String which = "Loop22";
    public int panels = 1;
    public int panel_x, panel_y;
    public boolean colorsIs256_p = true;
    public double color_cycles = 1.0;
    public int pts_per_pixel = 1;
    public boolean hifi_p = false;
    public double version = 2.0;
    public double hAxisScale = 1.0;
    public ThumbNailProducer thumbNail = null;

    public String pathname;

    /**
     * Defaults: center at (-0.75,0,0,0), coeff at (1,0,0,0), trans at zero, and view axes vx =
     * (1,0,0,0) and vy = (0,1,0,0), with vz left at zero.
     */
    public FractalSpec() {
        center = new BigQuaternion();
        coeff  = new BigQuaternion();
        trans  = new BigQuaternion();
        vx = new FastQuaternion();
        vy = new FastQuaternion();
        vz = new FastQuaternion();
	center.r = -0.75;
        vx.r = 1;
        vy.i = 1;
        coeff.setR( 1.0 );
	thumbNail = null;
    }

    /**
     * Deep copy: each quaternion gets a fresh object filled by assign_from, but thumbNail is
     * shared by reference. A null src.which makes new String throw NullPointerException.
     */
    public FractalSpec( FractalSpec src ) {
        center = new BigQuaternion();
        coeff  = new BigQuaternion();
        trans  = new BigQuaternion();
        vx = new FastQuaternion();
        vy = new FastQuaternion();
        vz = new FastQuaternion();
        center.assign_from( src.center );
        vx.assign_from( src.vx );
        vy.assign_from( src.vy );
        vz.assign_from( src.vz );
        coeff.assign_from( src.coeff );
        trans.assign_from( src.trans );
        range = src.range;
        rangeOver = src.rangeOver;
        pix_width = src.pix_width;
        pix_height = src.pix_height;
        depth = src.depth;
        which = new String( src.which );
        panels = src.panels;
        panel_x = src.panel_x;
        panel_y = src.panel_y;
        colorsIs256_p = src.colorsIs256_p;
        color_cycles = src.color_cycles;
        pts_per_pixel = src.pts_per_pixel;
        hifi_p = src.hifi_p;
        version = src.version;
	hAxisScale = src.hAxisScale;

	thumbNail = src.thumbNail;
    }
    public void setThumbNail( ThumbNailProducer f ) {
	thumbNail = f;
    }

    /**
     * Alias of assignFrom, which copies into the existing quaternion objects, so outside
     * references to this spec's center and the rest stay valid.
     */
    public FractalSpec assign_from( FractalSpec src ) {
	return assignFrom( src );
    }

    public FractalSpec assignFrom( FractalSpec src ) {
        center.assign_from( src.center );
        coeff.assign_from( src.coeff );
        trans.assign_from( src.trans );
        vx.assign_from( src.vx );
        vy.assign_from( src.vy );
        vz.assign_from( src.vz );
        range = src.range;
        rangeOver = src.rangeOver;
        pix_width = src.pix_width;
        pix_height = src.pix_height;
        depth = src.depth;
        which = new String( src.which );
        panels = src.panels;
        panel_x = src.panel_x;
        panel_y = src.panel_y;
        colorsIs256_p = src.colorsIs256_p;
        color_cycles = src.color_cycles;
        pts_per_pixel = src.pts_per_pixel;
        hifi_p = src.hifi_p;
        version = src.version;
	hAxisScale = src.hAxisScale;
	thumbNail = src.thumbNail;

        return this;
    }

    /**
     * vz and thumbNail are not compared, so specs that differ only there count as equal. Two null
     * which values match, but a null on only one side does not. Doubles are compared with ==.
     */
    public boolean equal_p( FractalSpec src ) {
        if (      center.equal_p( src.center )
		  &&
                  vx.equal_p( src.vx )
		  &&
                  vy.equal_p( src.vy )
		  &&
                  coeff.equal_p( src.coeff )
		  &&
                  trans.equal_p( src.trans ) 
                  &&
		  range == src.range
		  &&
		  rangeOver == src.rangeOver
		  &&
		  pix_width == src.pix_width
		  &&
		  pix_height == src.pix_height
		  &&
		  depth == src.depth
		  &&
	    (
		(( which != null ) && which.equals( src.which ))
		||
		( which == src.which )
	    )
		  &&
		  panels == src.panels
		  &&
		  panel_x == src.panel_x
		  &&
		  panel_y == src.panel_y
		  &&
		  colorsIs256_p == src.colorsIs256_p
		  &&
		  color_cycles == src.color_cycles
		  &&
		  pts_per_pixel == src.pts_per_pixel
		  &&
		  hifi_p == src.hifi_p
		  &&
		  version == src.version 
                  &&
		  hAxisScale == src.hAxisScale
        ) return true;
        return false;
    }

    /**
     * Returns the live object, not a copy, so changes made through the result change this spec.
     */
    BigQuaternion centralCoordinates()
    {
        if ( rangeOver == COEFF ) return coeff;
        if ( rangeOver == TRANS ) return trans;
        return center;
    }

    /**
     * Picks the decimal scale needed to resolve one pixel: scale = ceil(-log10(range / pix_width))
     * + 1, floored at 0. With range 2.5 and width 100, a = 0.025, -log10 a ≈ 1.60, the ceiling is
     * 2, so scale is 3; with range 2500, a = 25 gives ceil(-1.40) + 1 = 0.
     */
    public int correctScale() {
        double a, lg, lt;
        a = range / pix_width;
        lg = Math.log( a );
        lt = Math.log(10.0);
        int scale = (int) Math.ceil( -1.0 * lg / lt ) + 1;
        if ( scale < 0 ) scale = 0;
        center.setScaleLessOrEqual( scale );
        coeff.setScaleLessOrEqual( scale );
        trans.setScaleLessOrEqual( scale );
        return scale;
    }

    /**
     * Emits a record of (key value ) pairs wrapped in one outer pair of parentheses. vz and
     * thumbNail are not written, and the comment field carries a creation timestamp in the default
     * locale plus tcl_script, closed by the end_of_comment marker.
     */
    public String toString( int id, String tcl_script ) 
	throws Throwable {
        StringBuffer s = new StringBuffer();

        s.append( "((log_id ");
        s.append( Integer.toString(id));

        // Each BigQuaternion value is prefixed with B and passed through Utility.removeExponent,
        // while the double fields below are written with Java's default conversion.
        s.append( " )(ct_r B");
        s.append( Utility.removeExponent( center.rToString() ) );
        s.append( " )(ct_i B");
        s.append( Utility.removeExponent( center.iToString() ) );
        s.append( " )(ct_j B");
        s.append( Utility.removeExponent( center.jToString() ) );
        s.append( " )(ct_k B");
        s.append( Utility.removeExponent( center.kToString() ) );

        s.append( " )(co_r B");
        s.append( Utility.removeExponent( coeff.rToString() ) );
        s.append( " )(co_i B");
        s.append( Utility.removeExponent( coeff.iToString() ) );
        s.append( " )(co_j B");
        s.append( Utility.removeExponent( coeff.jToString() ) );
        s.append( " )(co_k B");
        s.append( Utility.removeExponent( coeff.kToString() ) );

        s.append( " )(tr_r B");
        s.append( Utility.removeExponent( trans.rToString() ) );
        s.append( " )(tr_i B");
        s.append( Utility.removeExponent( trans.iToString() ) );
        s.append( " )(tr_j B");
        s.append( Utility.removeExponent( trans.jToString() ) );
        s.append( " )(tr_k B");
        s.append( Utility.removeExponent( trans.kToString() ) );

        s.append( " )(vx_r ");
        s.append( String.valueOf(vx.rToString() ));
        s.append( " )(vx_i ");
        s.append( String.valueOf(vx.iToString() ));
        s.append( " )(vx_j ");
        s.append( String.valueOf(vx.jToString() ));
        s.append( " )(vx_k ");
        s.append( String.valueOf(vx.kToString() ));

        s.append( " )(vy_r ");
        s.append( String.valueOf(vy.rToString() ));
        s.append( " )(vy_i ");
        s.append( String.valueOf(vy.iToString() ));
        s.append( " )(vy_j ");
        s.append( String.valueOf(vy.jToString() ));
        s.append( " )(vy_k ");
        s.append( String.valueOf(vy.kToString() ));

        s.append( " )(range ");
        s.append( Double.toString(range) );
        s.append( " )(hifi ");
        s.append( ( hifi_p ? "T" : "F" ) );
        s.append( " )(version ");
        s.append( Double.toString(version) );
        s.append( " )(rangeOver ");
        s.append( Integer.toString(rangeOver) );
        s.append( " )(panels ");
        s.append( Integer.toString(panels) );
        s.append( " )(panel_x ");
        s.append( Integer.toString(panel_x) );
        s.append( " )(panel_y ");
        s.append( Integer.toString(panel_y) );
        s.append( " )(width ");
        s.append( Integer.toString(pix_width) );
        s.append( " )(height ");
        s.append( Integer.toString(pix_height) );
        s.append( " )(depth ");
        s.append( Integer.toString(depth) );
        s.append( " )(id ");
        s.append( which );
        s.append( " )(ccycles ");
        s.append( Double.toString(color_cycles) );
        s.append( " )(pt_pix ");
        s.append( Integer.toString(pts_per_pixel) );

	s.append( " )(comment ");
	s.append( "Created: " );
	s.append( DateFormat.getDateTimeInstance( 
	    DateFormat.MEDIUM, DateFormat.SHORT ).format( new Date() ) );
	s.append( "\n" );
	s.append( tcl_script );
	s.append( " end_of_comment ))" );
        return s.toString();
    }

}
