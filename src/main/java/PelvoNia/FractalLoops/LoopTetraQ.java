/*
 * Each pass variant-squares nextZ, adds lastZ (a variant product of z and c), subtracts p,
 * squares, adds czq (the plain product c*z) and adds p back. Returns the first pass whose squared
 * magnitude is above 10, else maxIter.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class LoopTetraQ extends Tetra
{
    int count;

	public int loop(FastQuaternion z, FastQuaternion c, FastQuaternion p, int maxIter)
    {
    	FastQuaternion lastZ = new FastQuaternion(z);
    	lastZ.assign_from(unique_times_equal(lastZ, c));

    	FastQuaternion czq = c.times(z);
        FastQuaternion nextZ = new FastQuaternion(z);

    	for (int iteration = 1; iteration < maxIter; iteration++)
        {
        	if (nextZ.magnitude_sq() > 10)
        		return iteration;

        	// z = (variant z^2 + lastZ - p)^2 + czq + p
        	unique_sq_self(nextZ).plus_equal(lastZ);
        	nextZ.minus_equal(p);
        	nextZ.times_equal(nextZ).plus_equal(czq);
        	nextZ.plus_equal(p);

        }
    	return maxIter;
    }

}
