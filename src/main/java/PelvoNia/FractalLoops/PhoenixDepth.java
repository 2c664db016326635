/*
 * Iterates the same complex recurrence as Phoenix: zn^A, plus p times zn^B, plus c times the
 * previous value. Instead of a color index, it returns the step at which |zn| first exceeds the
 * bound K, or maxIter if it never does.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

/**
 * K -> is the J value of P.  Returns the depth of iteration or
 * 			maxIter if the point did not diverge.
 */
public class PhoenixDepth extends JQLooper
{

	public boolean outputsColorIndexP()
	{
		return false;
	}
	
	public  String formulaString()
	{
		return "Z(n+1) = Z(n)^A + C*Z(n)^B + P*Z(n-1); K is bound.";
	}

	public  FastQuaternion q1Init()
	{
		return new FastQuaternion(0, 0
				, 0, 0);
	}

	public FastQuaternion q2Init()
	{
		return new FastQuaternion(0.5, 0, // P.R and P.I
				2, 0); // P.J controls the bound in loop()
	}

	public FastQuaternion q3Init()
	{
		return new FastQuaternion(0.653, 0, 2, 0);
	}

	public  String docString()
	{
		return "This is, I believe, the Phoenix formula in the complex plane.\n" +
				"This one returns the number of iterations till divergence\n" +
				"at |Z(n)| > K.";
	}

	public  String q1String()
	{
		return "Z(0)//-/-";
	}

	public String q2String()
	{
		return "P//K/-";
	}

	public String q3String()
	{
		return "C//A/B";
	}

	public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion p, int maxIter)
    {
    	Complex zn = new Complex(z0.r, z0.i);
		Complex cn = new Complex(c.r, c.i);
		Complex pn = new Complex(p.r, p.i);
		int A = (int) p.j;
		int B = (int) p.k;
		// The bound is c.j truncated to int, so 2.7 gives 2. Any value strictly between -1 and 1
		// gives 0, so any nonzero zn escapes on step 1.
		int K = (int) c.j;

		Complex znmo = new Complex(0,0);

		for (int n = 1; n < maxIter; n++)
		{
			Complex zn_new = zn.toPower(A).plus_equal(
								 zn.toPower(B).times_equal(pn)
							 ).plus_equal(
							 	znmo.times_equal(cn)
							 );
			znmo = zn;
			zn = zn_new;

			// n counts completed steps, so the smallest possible result is 1.
			if (zn.magnitude() > K)
				return n;
		}

		return maxIter;
    }

}
