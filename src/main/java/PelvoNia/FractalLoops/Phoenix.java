/*
 * Iterates in the complex plane on the r and i parts of z0, c and p, with integer exponents A and
 * B truncated from p.j and p.k. Each step sets the new value to zn^A, plus p times zn^B, plus c
 * times the previous value. Once |zn| passes 2, atanIndex turns the direction of the last step
 * into a color index; points that never escape get 255.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

/**
 * Implements: (Phoenix)
 *
 * Z(n+1) = Z(n)^A + C*Z(n)^B + P*Z(n-1)
 *
 * This is a two-dimensional formula in the complex plane.
 */
public class Phoenix extends JQLooper
{

	public boolean outputsColorIndexP()
	{
		return true;
	}
	
	public  String formulaString()
	{
		return "Z(n+1) = Z(n)^A + C*Z(n)^B + P*Z(n-1)";
	}

	public  FastQuaternion q1Init()
	{
		return new FastQuaternion(0, 0, 0, 0);
	}

	public FastQuaternion q2Init()
	{
		return new FastQuaternion(0.5, 0, 0, 0);
	}

	public FastQuaternion q3Init()
	{
		return new FastQuaternion(0.653, 0, 2, 0);
	}

	public  String docString()
	{
		return "This is, I believe, the Phoenix formula in the complex plane.";
	}

	public  String q1String()
	{
		return "Z(0)//-/-";
	}

	public String q2String()
	{
		return "P//-/-";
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

		// Because the previous value starts at zero, the c term adds nothing on the first step.
		Complex znmo = new Complex(0,0);

		for (int n = 1; n < maxIter; n++)
		{
			Complex zn_new = zn.toPower(A).plus_equal(
								 zn.toPower(B).times_equal(pn)
							 ).plus_equal(
							 	znmo.times_equal(cn)
							 );
			// znmo was scaled in place by times_equal above, so it is reassigned from the old zn
			// before zn advances.
			znmo = zn;
			zn = zn_new;

			// Escape parity picks the half of the index range: even n gives 0 to 126 and odd n
			// gives 128 to 254. No escaped point can reach the 255 used for non-escape.
			if (zn.magnitude() > 2)
			{
				// this is a crude atan2 that will work for this purpose
				return (int) (256 * atanIndex(znmo.r, znmo.i, zn.r, zn.i, ((n % 2) == 0)));
			}

		}

		return 255;
    }

    static double atanIndex( double x1, double y1, double x2, double y2, boolean evenP )
    {
    	// Both differences are taken as absolute values, so the angle lies in 0 to PI/2 and
    	// mirrored directions give equal results. Scaling by 0.984375/PI keeps the result within 0
    	// to 0.4921875, plus 0.5 for odd steps.
    	double angle;

    	// atan2 p1->p2 divided by PI
    	double deltaX = Math.abs(x2 - x1);
    	// A vertical step, where deltaX is zero, is taken as PI/2, which avoids dividing by zero.
    	if (deltaX == 0.0)
    	{
    		angle = Math.PI / 2;
    	}
    	else
    	{
    		// Example: from (0,0) to (5,5) the angle is PI/4, so the even result is 0.984375*0.25
    		// = 0.24609375, or 63 after the caller scales by 256; odd adds 0.5, for 191.
    		angle = Math.atan(Math.abs((y2 - y1) / (deltaX)));
    	}
    	if (angle < 0)
    		angle += Math.PI; // adjust to range 0<-> Pi;

    	// Even iterations use the lower half of the range.
    	if (evenP)
    		return 0.984375 * (angle / Math.PI);

    	// odd iterations map to the upper half of the index range
    	return 0.984375 * (angle / Math.PI) + 0.5;
    }

	/**
	 * Prints atanIndex for sample segments from the origin, first for even and then for odd steps.
	 * Because of the absolute values, (10,0) and (-10,0) both print 0 when even.
	 */
	public static void main(String[] args)
	{
		System.out.println("for (0, 0) - (0, 10) atanIndex = " + atanIndex(0,0,0,10, true) + "index = " + 256 * atanIndex(0,0,0,10, true));
		System.out.println("for (0, 0) - (8.6, 5) atanIndex = " + atanIndex(0,0,8.6,5,true));
		System.out.println("for (0, 0) - (5, 5) atanIndex = " + atanIndex(0,0,5,5,true));
		System.out.println("for (0, 0) - (5, 8.6) atanIndex = " + atanIndex(0,0,5,8.6,true));
		System.out.println("for (0, 0) - (10, 0) atanIndex = " + atanIndex(0,0,10,0, true) + "index = " + 256 * atanIndex(0,0,10,0, true));
		System.out.println("for (0, 0) - (-10, 0) atanIndex = " + atanIndex(0,0,-10,0, true));
		System.out.println("for (0, 0) - (5, -8.6) atanIndex = " + atanIndex(0,0,5,-8.6, true));
		System.out.println("for (0, 0) - (-5, 5) atanIndex = " + atanIndex(0,0,-5,5, true));
		System.out.println("for (0, 0) - (8.6, -5) atanIndex = " + atanIndex(0,0,8.6,-5, true));
		System.out.println("for (0, 0) - (0, -10) atanIndex = " + atanIndex(0,0,0,-10, true));

		System.out.println("break");

		System.out.println("for (0, 0) - (0, 10) atanIndex = " + atanIndex(0,0,0,10, false) + "index = " + 256 * atanIndex(0,0,0,10, false));
		System.out.println("for (0, 0) - (8.6, 5) atanIndex = " + atanIndex(0,0,8.6,5, false));
		System.out.println("for (0, 0) - (5, 5) atanIndex = " + atanIndex(0,0,5,5, false));
		System.out.println("for (0, 0) - (5, 8.6) atanIndex = " + atanIndex(0,0,5,8.6, false));
		System.out.println("for (0, 0) - (10, 0) atanIndex = " + atanIndex(0,0,10,0, false) + "index = " + 256 * atanIndex(0,0,10,0, false));
		System.out.println("for (0, 0) - (-10, 0) atanIndex = " + atanIndex(0,0,-10,0, false));
		System.out.println("for (0, 0) - (5, -8.6) atanIndex = " + atanIndex(0,0,5,-8.6, false));
		System.out.println("for (0, 0) - (-5, 5) atanIndex = " + atanIndex(0,0,-5,5, false));
		System.out.println("for (0, 0) - (8.6, -5) atanIndex = " + atanIndex(0,0,8.6,-5, false));
		System.out.println("for (0, 0) - (0, -10) atanIndex = " + atanIndex(0,0,0,-10, false));


	}
}
