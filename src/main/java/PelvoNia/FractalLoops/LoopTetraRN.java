/*
 * Runs the same escape-time loop as LoopTetraR, with lastZ fixed as the variant product of z and c
 * plus p, and nextZ becoming its variant square plus lastZ. Returns the first pass whose squared
 * magnitude is above 10, else maxIter.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class LoopTetraRN extends JQLooper
{
	public int loop(FastQuaternion z, FastQuaternion c, FastQuaternion p, int maxIter)
	{
		FastQuaternion lastZ = new FastQuaternion(z);
		lastZ.assign_from(unique_times_equal(lastZ, c).plus(p));

		FastQuaternion nextZ = new FastQuaternion(z);

		for (int iteration = 1; iteration < maxIter; iteration++)
        {
        	if (nextZ.magnitude_sq() > 10)
        		return iteration;

            // nextZ = variant square of nextZ + lastZ
            unique_sq_self(nextZ).plus_equal(lastZ);
		}

		return maxIter;
	}

	/**
	 * This is a variant multiplication routine.
	 */
	private FastQuaternion unique_times_equal(FastQuaternion q1, FastQuaternion q2)
	{
	    double result_r = q1.r * q2.r + q1.i * q2.k + q1.j * q2.j - q1.k * q2.i;
	    double result_i = q1.r * q2.i + q1.i * q2.r + q1.j * q2.k - q1.k * q2.j;
	    // This j row is exactly the negation of LoopTetraR's j row; the r, i and k rows match it.
	    double result_j = -q1.r * q2.j + q1.i * q2.i - q1.j * q2.r + q1.k * q2.k;
	    double result_k = q1.r * q2.k + q1.i * q2.j - q1.j * q2.i + q1.k * q2.r;

	    q1.r = result_r;
	    q1.i = result_i;
	    q1.j = result_j;
	    q1.k = result_k;

	    return q1;
	}



	private FastQuaternion unique_sq_self(FastQuaternion q)
	{
		double result_r = q.r * q.r + q.j * q.j;
		double result_i = 2 * q.r * q.i;
		// Gives the same result as unique_times_equal(q, q); for example (1,0,1,1) squares to
		// (2,0,-1,2).
		double result_j = -2 * q.r * q.j + q.i * q.i + q.k * q.k;
		double result_k = 2 * q.r * q.k;

		q.r = result_r;
		q.i = result_i;
		q.j = result_j;
		q.k = result_k;

		return q;
	}
}
