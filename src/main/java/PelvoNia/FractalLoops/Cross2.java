/*
 * Iterates a four-part map in which r,i and j,k each take a squaring step sharing the old r+j sum,
 * and returns the step at which the squared magnitude passes 10, or max.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Cross2 extends JQLooper{
 public int loop(FastQuaternion z, FastQuaternion c, FastQuaternion t, int max){

	double cr = z.r*c.r + t.r;
	double ci = z.j*c.j + t.j;
	double cj = z.k*c.k + t.k;
	FastQuaternion zN = new FastQuaternion(z);
	for (int i = 1; i < max; i++){
		double rj = zN.r + zN.j;  // sum of the previous r & j
  	zN.r = zN.r*zN.r - zN.i*zN.i + cr;
  	zN.i = zN.i*rj + ci;
  	zN.j = zN.j*zN.j - zN.k*zN.k + ci;
		zN.k = zN.k*rj + cj;
  
		if( zN.magnitude_sq() > 10.0 ) return (i);
  }// for loop
  return(max);
}//loop

}
