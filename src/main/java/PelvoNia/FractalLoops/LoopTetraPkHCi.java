/*
 * Runs a quaternion escape-time loop. lastZ is fixed once as the variant product of z and c, plus
 * p. nextZ starts at z and, on each pass, becomes its own variant square plus lastZ. Returns the
 * first pass whose squared magnitude exceeds 10, or maxIter if none does.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class LoopTetraPkHCi extends JQLooper
{
	public int loop(FastQuaternion z, FastQuaternion c, FastQuaternion p, int maxIter)
	{
		// unique_times_equal overwrites its first argument, so working on this copy keeps the
		// caller's z intact.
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
	 * Variant multiplication with altered sign combinations.
	 * The result is written into q1, which is returned.
	 */
	private FastQuaternion unique_times_equal(FastQuaternion q1, FastQuaternion q2)
	{
	    double result_r = q1.r * q2.r + q1.i * q2.k - q1.j * q2.j - q1.k * q2.i;
	    double result_i = q1.r * q2.i + q1.i * q2.r - q1.j * q2.k - q1.k * q2.j;
	    double result_j = q1.r * q2.j - q1.i * q2.i + q1.j * q2.r + q1.k * q2.k;
	    double result_k = q1.r * q2.k + q1.i * q2.j - q1.j * q2.i + q1.k * q2.r;

	    q1.r = result_r;
	    q1.i = result_i;
	    q1.j = result_j;
	    q1.k = result_k;

	    return q1;
	}

	/**
	 * Variant in-place square with altered sign combinations.
	 */
	private FastQuaternion unique_sq_self(FastQuaternion q)
	{
		// Results go to locals first because each formula reads the old parts; for example
		// (1,1,0,0) becomes (1,2,-1,0), the same as unique_times_equal(q, q).
		double result_r = q.r * q.r - q.j * q.j;
		double result_i = 2 * q.r * q.i - 2 * q.j * q.k;
		double result_j = 2 * q.r * q.j - q.i * q.i + q.k * q.k;
		double result_k = 2 * q.r * q.k;

		q.r = result_r;
		q.i = result_i;
		q.j = result_j;
		q.k = result_k;

		return q;
	}
}
