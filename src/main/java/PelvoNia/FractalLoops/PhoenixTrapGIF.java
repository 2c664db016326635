/*
 * Orbit-trap form of the Phoenix recurrence. trapLoop places the trap image at (c.j, c.k), turns
 * it by p.j and sizes it by p.k. It then iterates zn^A, plus p times zn^B, plus c times the
 * previous value, with A and B from z0.j and z0.k. It returns the frame's color map index for the
 * first orbit point that hits the image, else 0; loop always returns 0.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

/**
 * Return mapindex if in trap, otherwise 0.
 */
public class PhoenixTrapGIF extends JQLooper
{

	public boolean acceptsTrapGif()
	{
		return true;
	}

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
		return new FastQuaternion(0, 0, 2, 0);
	}

	public FastQuaternion q2Init()
	{
		return new FastQuaternion(-0.5, 0, 0, 0);
	}

	public FastQuaternion q3Init()
	{
		return new FastQuaternion(0.653, 0, 0, 0.18);
	}

	public  String docString()
	{
		return "This is an Image Trap loop.\n" +
				"Load a GIF file for the trap.  Transparency is honored.\n" +
				"R and Imid set the position of the image.\n" +
				"Cclk is a degrees rotation of the image.\n" +
				"Size is the size of the embedded image.";
	}

	public  String q1String()
	{
		return "Z(0)//A/B";
	}

	public String q2String()
	{
		return "P//Rmid/Imid";
	}

	public String q3String()
	{
		return "C//cclk/size";
	}

	public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion p, int maxIter)
	{
		return 0;
	}

	public int trapLoop(FastQuaternion z0, FastQuaternion c, FastQuaternion p, int maxIter, TrapFrame frame)
    {
		frame.setCenter(c.j, c.k);
		frame.setRotation(p.j);
		// A size of zero falls back to 0.18, and if the frame rejects the size, nothing is
		// iterated.
		double size = (p.k == 0 ? 0.18 : p.k);
		if (! frame.setRange(size))
			return 0;

		// hSize acts as the half-width of a square around (c.j, c.k); only points inside that
		// square reach hitP.
		double hSize = size * frame.radius();

    	Complex zn = new Complex(z0.r, z0.i);
		Complex cn = new Complex(c.r, c.i);
		Complex pn = new Complex(p.r, p.i);
		int A = (int) z0.j;
		int B = (int) z0.k;

		Complex znmo = new Complex(0,0);

		double dx,dy;
		// Each point is tested before it is advanced, so z0 is tested first and the value from the
		// final step never is. There is no escape test, so all maxIter-1 steps run unless a hit
		// occurs.
		for (int n = 1; n < maxIter; n++)
		{
			// cheap bounding-box test before the full hit test
			dx = zn.r - c.j;
			dy = zn.i - c.k;

			if ((Math.abs(dx) <= hSize) && (Math.abs(dy) <= hSize))
				if (frame.hitP(zn.r, zn.i))
				{
					return frame.hitColorMapIndex();
				}

			Complex zn_new = zn.toPower(A).plus_equal(
								 zn.toPower(B).times_equal(pn)
							 ).plus_equal(
							 	znmo.times_equal(cn)
							 );
			znmo = zn;
			zn = zn_new;
		}

		return 0;
    }



}
