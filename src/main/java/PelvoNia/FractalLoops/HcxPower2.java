package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class HcxPower2 extends JQLooper{
	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q2Init(){ return new FastQuaternion(1.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public String docString(){return "\n" +
"Hypercomplex multiplication table:\n" +
" __________________________\n"+
"  * ||  r |  i |  j |  k |\n"+ 
"==========================\n"+
"| r ||  r |  i |  j |  k |\n"+ 
"__________________________\n"+
"| i ||  i | -r |  k | -j |\n"+
"__________________________\n" +
"| j ||  j |  k | -r | -i |\n"+
"__________________________\n"+
"| k ||  k | -j | -i |  r | \n"+
"__________________________";}
	public String formulaString(){
		return "Z(n+1) = Z(n)^2 + C*Z(0) + T - using hypercomplex space";}
	public String q1String(){ return "Z(0)";}
	public String q2String(){ return "C";}
	public String q3String(){ return "T";}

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
		
  		// unique_times_equal writes into its first argument, so it is handed the copy z and not
  		// Epq_z0.
  		z.assign_from(unique_times_equal(z, Epq_c).plus(Epq_t));

  		// z now holds the added constant C*Z(0) + T;
  		// tmp is the iterated value, starting at Z(0).
  		FastQuaternion tmp = new FastQuaternion(Epq_z0);
  		for (int count = 1; count < Epq_max; count++){
    		// The test runs before each step, so Z(0) itself is checked: a start with squared size
    		// above 10 returns 1.
    		if( tmp.magnitude_sq() > 10 )   return  (count);
  			// this form for the new hypercomplex version of P=2
    		unique_sq_self(tmp).plus_equal(z);
  		} // for count
  		return(Epq_max);
  }//loop

	/**
	 * All four results go to locals before q is written, since each needs q's old parts. This
	 * keeps the product right even when q and q2 are the same object. Swapping q and q2 gives the
	 * same terms, so this product commutes.
	 */
	private FastQuaternion unique_times_equal(final FastQuaternion q, final FastQuaternion q2){
		// Hypercomplex product, stored into q.
		final double nr = q.r*q2.r - q.i*q2.i - q.j*q2.j 
				+ q.k*q2.k;
		final double ni = q.r*q2.i + q.i*q2.r - q.j*q2.k
				-q.k*q2.j;
		final double nj = q.r*q2.j - q.i*q2.k + q.j*q2.r
				-q.k*q2.i;
		final double nk = q.r*q2.k + q.i*q2.j + q.j*q2.i 
				+ q.k*q2.r;
		q.r = nr; q.i = ni; q.j = nj;  q.k = nk;
		return q;
	}

	/**
	 * Because the product commutes, each cross term appears twice; the result matches
	 * unique_times_equal(q, q).
	 */
	private FastQuaternion unique_sq_self(final FastQuaternion q){
		// Hypercomplex square of q, stored into q.
		// It takes advantage of commutation.
		final double nr = q.r*q.r - q.i*q.i - q.j*q.j 
				+ q.k*q.k;
		final double ni = 2*(q.r*q.i - q.j*q.k);
		final double nj = 2*(q.r*q.j - q.k*q.i);
		final double nk = 2*(q.r*q.k + q.i*q.j);
		q.r = nr; q.i = ni; q.j = nj;  q.k = nk;
		return q;
	}

	
}//HcxPower2
