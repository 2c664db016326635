package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Feedback2 extends JQLooper{
// Complex Mandelbrot iteration whose added constant is fed back from z each step.
public int loop(FastQuaternion zI, FastQuaternion c, FastQuaternion t, int max){

	FastQuaternion cz = c.times(zI).plus(t);
	double re = zI.r, im = zI.i;
	double cr = cz.r, ci = cz.i;
	double re2 = re*re, im2 = im*im;
  
  for (int i = 1; i < max; i++){
	  // reN is a temporary because the im update still needs the old re.
	  double reN = re2 - im2 + cr;  // Mandelbrot formula
	  im = 2*re*im + ci;
	  re = reN;
	  re2 = re*re;
	  im2 = im*im;
		if( (re2 + im2) > 4.0 ) return (i);
  	// feed the new z back into the constant, weighted by c.j & c.k
  	cr = cr*c.j + re*c.k;
  	ci = ci*c.j + im*c.k;
  }// for loop
  return(max);
}//loop

}
