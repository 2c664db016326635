package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Cpx8 extends JQLooper{
	public boolean outputsColorIndexP(){return false;}

	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q2Init(){ return new FastQuaternion(1.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}

	public String docString(){return " Mandelbrot-like fractal using 8th power in the complex plane";}  
	public String formulaString(){
		return "Z(n+1) = Z(n)^8 + C*Z(0) + T";}
	public String q1String(){ return "Z(0)//-/-";}
	public String q2String(){ return "C//-/-";}
	public String q3String(){ return "T//-/-";}

  public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion t, int max ){
	
  		// Set up special variables
  		// z0 has the initial z value in
  		// c has a complex number that is multiplied with z0
  		// t is a compex constant that's added into the iteration.
  		// max is the maximum number of iterations.
  		// The result is the iteration count at which the calculation "escaped",
  		// or max if it  never did.
  		
  		// c & t are quaternions; only their r & i parts are used for the 8th power.
  		FastQuaternion cz = c.times( z0 ).plus( t );
  		// Fast implementation for n = 8, using only r & i.
  		double re = z0.r, im = z0.i;  // current z
  		double rep = cz.r, imp = cz.i;  // C*Z(0) + T
  		// The squares are carried from pass to pass, so each pass squares z only once.
  		double re2 = re*re, im2 = im*im;  // squares of the z components
	
  		// Counting starts at 1, so an escape returns at least 1, and Z(0) itself is never tested.
  		for (int count = 1; count < max; count++){
  			// z^8 is computed as (z^4)^2; re8 & im8 hold the parts of z^4.
  			double re8 = re2*re2 - 6*re2*im2 + im2*im2;
  			double im8 = 4*re2*re*im - 4*im2*re*im;
  			// Squaring z^4 = a+bi gives z^8: real part a*a - b*b, imaginary part 2*a*b.
  			re = re8*re8 - im8*im8 + rep;
  			im = 2*re8*im8 + imp;
  			// "next cycle" 
  			re2 = re*re;  // squares of the z components
  			im2 = im*im;
			  // Comparing the squared size with 4 tests |z| > 2 without a square root. For
			  // example, z = 1.5+1.5i gives 4.5, which escapes.
			  if( (re2 + im2) > 4 ) return (count);
  		}//for loop
  		return(max);
  }//loop
}
