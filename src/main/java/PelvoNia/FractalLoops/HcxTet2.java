package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class HcxTet2 extends JQLooper{
  public int loop(FastQuaternion Epq_z0, FastQuaternion Epq_c, FastQuaternion Epq_t, int Epq_max ){
	
  		// Set up special variables
  		// Epq_z0 has the initial z value in
  		// Epq_c has a complex number that is multiplied with z0
  		// Epq_t is a compex constant that's added into the iteration.
  		// Epq_max is the maximum number of iterations.
  		// The result is the iteration count at which the calculation "escaped",
  		// or Epq_max if it  never did.
  		
  		// z is a copy, so the caller's z0 is not modified.
  		FastQuaternion z = new FastQuaternion(Epq_z0);

  		// The product is written into the copy z, leaving Epq_z0 unchanged for tmp below.
  		z.assign_from( unique_times_equal(z, Epq_c).plus(Epq_t));

  		// z now holds the added constant C*Z(0) + T;
  		// tmp is the iterated value, starting at Z(0).
  		FastQuaternion tmp = new FastQuaternion(Epq_z0);
  		for (int count = 1; count < Epq_max; count++){
    		// The test runs before each step, so a start with squared size above 10 returns 1.
    		if( tmp.magnitude_sq() > 10 )   return  (count);
  			// this form for the new hypercomplex version of P=2
    		unique_sq_self(tmp).plus_equal(z);
  		} // for count
  		return(Epq_max);
  }//loop

	/**
	 * Results go to locals first, since each needs q's old parts and q and q2 may be the same
	 * object.
	 */
	private FastQuaternion unique_times_equal(final FastQuaternion q, final FastQuaternion q2){
		// Product in this hypercomplex algebra, stored into q.
		final double nr = q.r*q2.r + q.j*q2.j - q.i*q2.k 
				+ q.k*q2.j;
		final double ni = q.r*q2.i + q.i*q2.r - q.j*q2.k
				-q.k*q2.j;
		final double nj = q.r*q2.j + q.j*q2.r - q.i*q2.i
				+ q.k*q2.k;
		final double nk = q.r*q2.k + q.k*q2.r - q.i*q2.j
				- q.j*q2.i ;
		q.r = nr; q.i = ni; q.j = nj;  q.k = nk;
		return q;
	}

	/**
	 * This also writes through locals, as every part reads the old q.
	 */
	private FastQuaternion unique_sq_self(final FastQuaternion q){
		// Square of q in this hypercomplex algebra, stored into q.
		final double nr = q.r*q.r  - q.j*q.j;
		final double ni = 2*(q.r*q.i - q.j*q.k);
		final double nj = 2*(q.r*q.j) - q.i*q.i + q.k*q.k;
		final double nk = 2*(q.r*q.k - q.i*q.j);
		q.r = nr; q.i = ni; q.j = nj;  q.k = nk;
		return q;
	}

	
}//HcxTet2
