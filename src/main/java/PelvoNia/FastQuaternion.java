/*
 * Holds a quaternion as four public doubles and supplies its arithmetic, dot product,
 * normalization and a two-vector rotation. Methods ending in _n or _equal, and assign_from, change
 * this object and return it so calls can chain, while plus, minus, times and times_scalar build
 * new objects. normalizePerpendicularTo drives the orthogonalization path: it normalizes copies,
 * calls orthogonal_component_to, which uses projection_onto (dot plus times_scalar) and
 * normalize_n, then writes the results back into both operands. rotate is static and combines two
 * vectors by a cosine and a sine of an angle in degrees.
 */
package PelvoNia;

import java.math.BigDecimal;

public class FastQuaternion {
    /**
     * Components are public and other classes write them directly (FractalSpec sets vx.r and
     * vy.i), so anyone holding a reference can change a value in place.
     */
    public double r;
    public double i;
    public double j;
    public double k;

    public FastQuaternion( double re, double ei, double ay, double kay ) {
	r = re;
	i = ei;
	j = ay;
	k = kay;
    }

    public FastQuaternion() {
	r = i = j = k = 0.0;
    }

    public FastQuaternion( FastQuaternion src ) {
	// Copies the four doubles, so later changes to src do not reach the new object.
	assign_from( src );
    }

    public void setR( double re ) {
	r = re;
    }
    public void setI( double ei ) {
	i = ei;
    }
    public void setJ( double ay ) {
	j = ay;
    }
    public void setK( double kay ) {
	k = kay;
    }

    public void setR( BigDecimal s ) {
	r = s.doubleValue();
    }
    public void setI( BigDecimal s ) {
	i = s.doubleValue();
    }
    public void setJ( BigDecimal s ) {
	j = s.doubleValue();
    }
    public void setK( BigDecimal s ) {
	k = s.doubleValue();
    }

    public String rToString() { return String.valueOf(r); }
    public String iToString() { return String.valueOf(i); }
    public String jToString() { return String.valueOf(j); }
    public String kToString() { return String.valueOf(k); }

    public FastQuaternion assign_from ( FastQuaternion src ) {
	r = src.r;
	i = src.i;
	j = src.j;
	k = src.k;
	return this;
    }

    /**
     * Compares with ==, so it needs exact bit-level agreement apart from signed zeros: 0.0 equals
     * -0.0, and a NaN component makes the result false even against itself.
     */
    public boolean equal_p ( FastQuaternion other ) {
	if(     r == other.r
		&& i == other.i
		&& j == other.j
		&& k == other.k )
	    return true;
	else
	    return false;
    }

    public FastQuaternion plus ( FastQuaternion rhs ) {
	return new FastQuaternion(
	    r+rhs.r,
	    i+rhs.i,
	    j+rhs.j,
	    k+rhs.k
	);
    }

    public FastQuaternion plus_equal ( FastQuaternion rhs ) {
	r += rhs.r;
	i += rhs.i;
	j += rhs.j;
	k += rhs.k;
	return this;
    }

    public FastQuaternion minus ( FastQuaternion rhs ) {
	return new FastQuaternion(
	    r-rhs.r,
	    i-rhs.i,
	    j-rhs.j,
	    k-rhs.k
	);
    }

    public FastQuaternion minus_equal ( FastQuaternion rhs ) {
	r -= rhs.r;
	i -= rhs.i;
	j -= rhs.j;
	k -= rhs.k;
	return this;
    }

    /**
     * Hamilton product, which is not commutative: (0,1,0,0) times (0,0,1,0) gives (0,0,0,1), i*j =
     * k, while the reverse order gives (0,0,0,-1).
     */
    public FastQuaternion times( FastQuaternion rhs ) {
	return new FastQuaternion(
	    (r * rhs.r) - (i * rhs.i) - (j * rhs.j) - (k * rhs.k),
	    (r * rhs.i) + (i * rhs.r) + (j * rhs.k) - (k * rhs.j),
	    (r * rhs.j) - (i * rhs.k) + (j * rhs.r) + (k * rhs.i),
	    (r * rhs.k) + (i * rhs.j) - (j * rhs.i) + (k * rhs.r) 
	);
    }

    /**
     * In-place twin of times_scalar; the int overload below behaves the same, with the int widened
     * to double.
     */
    public FastQuaternion times_scalar_n( double rhs ) {
	r *= rhs;
	i *= rhs;
	j *= rhs;
	k *= rhs;
	return this;
    }

     public FastQuaternion times_scalar_n( int rhs ) {
	r *= rhs;
	i *= rhs;
	j *= rhs;
	k *= rhs;
	return this;
    }


    public FastQuaternion times_scalar ( double rhs ) {
	return new FastQuaternion(
	    r * rhs,
	    i * rhs,
	    j * rhs,
	    k * rhs
	);
    }

    public FastQuaternion times_scalar ( int rhs ) {
	return new FastQuaternion(
	    r * rhs,
	    i * rhs,
	    j * rhs,
	    k * rhs

	);
    }



    public FastQuaternion times_equal ( FastQuaternion rhs ) {
	// The four new components go into temporaries first because every formula reads the old r, i,
	// j and k. Assigning r at once would corrupt the three lines after it, and would also corrupt
	// rhs when rhs is this.
	double rn = (r * rhs.r) - (i * rhs.i) - (j * rhs.j) - (k * rhs.k);
	double in = (r * rhs.i) + (i * rhs.r) + (j * rhs.k) - (k * rhs.j);
	double jn = (r * rhs.j) - (i * rhs.k) + (j * rhs.r) + (k * rhs.i);
	double kn = (r * rhs.k) + (i * rhs.j) - (j * rhs.i) + (k * rhs.r);
	r = rn;
	i = in;
	j = jn;
	k = kn;
	return this;
    }


    public BigQuaternion bigQuaternionValue()
    {
	return new BigQuaternion( r,i,j,k);
    }

    /**
     * Four-dimensional Euclidean dot product; it treats the quaternion as a plain vector.
     */
    public double dot( FastQuaternion rhs ) {
	return (r * rhs.r) + (i * rhs.i) + 
	    (j * rhs.j) + (k * rhs.k);
    }

    public FastQuaternion projection_onto ( FastQuaternion rhs ) {
	// Scales rhs by dot(this, rhs) without dividing by rhs's squared length, so this is the true
	// projection only for a unit-length rhs, which normalizePerpendicularTo supplies. For example,
	// (3,4,0,0) onto (1,0,0,0) gives dot 3 and the result (3,0,0,0).
	FastQuaternion result = rhs.times_scalar( dot( rhs ) );
	return result;
    }

    /**
     * Returns the part of this perpendicular to rhs, at its original length, or the zero
     * quaternion when that part is too small or unstable. Trace with (3,4,0,0) and (1,0,0,0):
     * short_result is (0,4,0,0) of length 4, normalized to (0,1,0,0), the residual projection is
     * zero, and rescaling gives (0,4,0,0).
     */
    public FastQuaternion orthogonal_component_to ( FastQuaternion rhs ) {
	// This starts as
	// 		this.minus( this.projection_onto( rhs ) )
	FastQuaternion short_result = minus ( projection_onto ( rhs ) );

        double minimumLengthOfOrthogonalComponent = 1e-20; // Less than this is considered zero

        // This length is kept so the final step can restore the component's true size after the
        // unit-length clean-up.
        double lengthFirstOfShortResult = short_result.magnitude();

        if ( lengthFirstOfShortResult < minimumLengthOfOrthogonalComponent )
        { 
		return new FastQuaternion();
        }

        // Working at unit length makes the absolute thresholds below (0.9 and 1e-15) mean the same
        // thing whatever the input's size.
        short_result.normalize_n();

        // Sometimes our normalized quaternion has a zero length projection
        // on the other.  The orthogonal component shouldn't of course also
        // have any projection.  But the computer can be imprecise and give
        // a non zero value.  Again we wish to consider such small values
        // as zero.
        FastQuaternion should_be_zero_projection = short_result.projection_onto( rhs );
        // Removes the rounding error left in the first subtraction, so the result is closer to
        // exactly perpendicular.
        FastQuaternion precision_corrected_result = short_result.minus( should_be_zero_projection );


        // A result much shorter than unit length is treated as unstable.
        if ( precision_corrected_result.magnitude() < 0.9 ) 
        { 
		return new FastQuaternion();
        }
        // Components below this are treated as zero.
        double smallest_representable_component = 1e-15;
        // Each component under 1e-15 is flushed to zero independently, so leftover rounding noise
        // does not survive as tiny nonzero values.
        if ( Math.abs( precision_corrected_result.r ) < smallest_representable_component ) 
		{ precision_corrected_result.setR( 0.0 ); }

        if ( Math.abs( precision_corrected_result.i ) < smallest_representable_component )
		{ precision_corrected_result.setI( 0.0 ); }

        if ( Math.abs( precision_corrected_result.j ) < smallest_representable_component )
		{ precision_corrected_result.setJ( 0.0 ); }

        if ( Math.abs( precision_corrected_result.k ) < smallest_representable_component )
		{ precision_corrected_result.setK( 0.0 ); }

        if ( precision_corrected_result.magnitude() < smallest_representable_component )
        { 
		return new FastQuaternion();
        }

        precision_corrected_result.normalize_n();

        // Scales the unit result back to the length of the first orthogonal estimate, 4 in the
        // example above.
        precision_corrected_result.times_scalar_n( lengthFirstOfShortResult );

        return precision_corrected_result;
    }

    public double magnitude() {
	return Math.sqrt( r*r + i*i + j*j + k*k );
    }

    public double magnitude_sq() {
	return r*r + i*i + j*j + k*k;
    }

 


    /**
     * Divides by the current magnitude in place; a zero quaternion gives 0/0, so every component
     * becomes NaN. The callers shown check the magnitude first.
     */
    public FastQuaternion normalize_n() {
	double m = magnitude();
	r /= m;
	i /= m;
	j /= m;
	k /= m;
	return this;
    }

    /**
     * Returns false, leaving both objects unchanged, when either has zero magnitude or this is too
     * close to parallel with other. On success this becomes a unit vector perpendicular to other,
     * and other is overwritten with its own normalized value, so both arguments change.
     */
    public boolean normalizePerpendicularTo( FastQuaternion other ) {
	if ( other.magnitude() == 0.0 ) return false;
	if ( magnitude() == 0.0 ) return false;

	// The work is done on copies so that every false return leaves this and other as they were.
	FastQuaternion thisCopy  = new FastQuaternion( this ); 
	FastQuaternion otherCopy = new FastQuaternion( other ); 

	otherCopy.normalize_n();
	thisCopy.normalize_n();


	FastQuaternion perpendicularVector = thisCopy.orthogonal_component_to( otherCopy );

	// Catches the zero quaternion that orthogonal_component_to returns for near-parallel inputs,
	// which normalize_n would turn into NaNs.
	if ( perpendicularVector.magnitude() < 1e-15 ) return false;

	// Renormalize the orthogonal component.
	perpendicularVector.normalize_n();

	// Now do the actual work.
	assign_from( perpendicularVector );

	// Also normalize other for extra precision.
	other.assign_from( otherCopy );

	return true;
    }

    /**
     * Returns v*cos + w*sin for an angle in degrees. When v and w are orthonormal this turns v by
     * that angle in their plane toward w, so 90 returns exactly w and 0 returns exactly v.
     */
    public static FastQuaternion rotate( double degrees, FastQuaternion v, FastQuaternion w ) {
	double cosine, sine;
	// Math.cos of the radian form of 90 is not exactly zero, so these two angles bypass the trig
	// calls to give exact 0 and 1.
	if ( degrees == 90.0 ) {		// special case for
	    cosine = 0.0;				// efficiency and
	    sine   = 1.0;				// deterministic
	} else if ( degrees == 0.0 ) {	// roundoff...
	    cosine = 1.0;
	    sine   = 0.0;
	} else {
	    double radians = degrees * Math.PI / 180.0;
	    cosine = Math.cos( radians );
	    sine   = Math.sin( radians );
	}
	double rr, ii, jj, kk;
	rr = (v.r * cosine) + (w.r * sine);
	// Since -0.0 == 0.0 in Java, this rewrites any zero as positive zero, so printed and string
	// forms show 0.0 rather than -0.0.
	if ( rr == -0.0 ) rr = 0.0;
	ii = (v.i * cosine) + (w.i * sine);
	if ( ii == -0.0 ) ii = 0.0;
	jj = (v.j * cosine) + (w.j * sine);
	if ( jj == -0.0 ) jj = 0.0;
	kk = (v.k * cosine) + (w.k * sine);
	if ( kk == -0.0 ) kk = 0.0;
	FastQuaternion result = new FastQuaternion( rr, ii, jj, kk );
	return result;
    }





    public void print( String s ) { 
	System.out.println(s+" r="+r+" i="+i+" j="+j+" k="+k); 
    }
    public String toString() { 
	return " r="+r+" i="+i+" j="+j+" k="+k; }
}
