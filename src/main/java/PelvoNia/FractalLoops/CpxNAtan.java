/*
 * Runs the same Z^A + C*Z(0) + T iteration as CpxN but returns a colour index instead of a step
 * count. On escape, atanIndex turns the direction of the final step into a fraction, which is
 * scaled by 256. Points that never escape get 255. main prints atanIndex for sample directions.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

public class CpxNAtan extends JQLooper{
	public boolean outputsColorIndexP(){return true;}
	public String formulaString(){
		return "Z(n+1) = Z(n)^A + C*Z(0) + T";}
	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	/**
	 * C defaults to zero here, so the added constant starts out as T alone.
	 */
	public FastQuaternion q2Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 2.0, 0.0);}
	public String docString(){return "This is like CpxN but with an Atan coloring.";}
	public String q1String(){ return "Z(0)//-/-";}
	public String q2String(){ return "C//-/-";}
	public String q3String(){ return "T//A/-";}

	public int loop(FastQuaternion Epq_z0, FastQuaternion Epq_c, FastQuaternion Epq_t, int Epq_max ){
	
		Complex z0 = new Complex(Epq_z0.r, Epq_z0.i);
		Complex c = new Complex(Epq_c.r, Epq_c.i);
		Complex t = new Complex(Epq_t.r, Epq_t.i).plus_equal(c.times_equal(z0));
		Complex last  = new Complex(0, 0);
		int A = (int) Epq_t.j;  // Note: t is used for two things.
		for (int count = 1; count < Epq_max; ++count){
			// Z is saved before each step so the direction from the old Z to the new one can be
			// measured on escape.
			last.assign_from(z0);
			z0.assign_from( z0.toPower( A ).plus_equal( t ));
			// The parity of count picks a band: even steps give indices 0 to 126, odd steps 128 to
			// 254, because odd results are shifted up by 0.5 before scaling.
			if(z0.magnitude() > 2 )
				return (int) (256*atanIndex(last.r, last.i, z0.r, z0.i, (count % 2)==0));
		}//for
		// 255 lies above the highest index either escape band can produce (254).
		return 255;
	}//loop
	
	/**
	 * Takes the delta from the second point to the first and folds its absolute values into an
	 * angle in [0, π/2], mapped to [0, 0.4921875]. For example, (0,0) to (5,5) gives atan(1) =
	 * π/4, so 0.25*252/256 = 0.24609375, index 63.
	 */
	static double atanIndex(double x0, double y0, double x1, double y1, boolean evenP){
			x0 = x0 - x1; y0 = y0 - y1;  // Modify to account for delta.
			double xmag = Math.abs(x0);
			// A purely vertical delta would divide by zero, so it is given π/2 directly.
			double res = (xmag != 0) ? Math.atan( Math.abs(y0)/xmag) : Math.PI/2;
			if(res < 0)
				res = res + Math.PI;
			if(evenP)
				return 252.0/256*(res/Math.PI);
			else
				return 252.0/256*(res/Math.PI) + 0.5;
		}

	// Test routine.  Prints atanIndex values for sample points.
	public static void main(String arg[]){
		// Vertical delta: π/2 gives 0.4921875, index 126.
		System.out.println("for (0, 0) - (0, 10) atanIndex = " +
											 		atanIndex(0, 0, 0, 10, true) + 
													"index = " + 256*atanIndex(0, 0, 0, 10, true));
		System.out.println("for (0, 0) - (8.6, 5) atanIndex = " +
											 		atanIndex(0, 0, 8.6, 5, true));
		System.out.println("for (0, 0) - (5, 5) atanIndex = " +
											 		atanIndex(0, 0, 5, 5, true));
		System.out.println("for (0, 0) - (5, 8.6) atanIndex = " +
											 		atanIndex(0, 0, 5, 8.6, true));
		System.out.println("for (0, 0) - (10, 0) atanIndex = " +
											 		atanIndex(0, 0, 10, 0, true) + 
													"index = " + 256*atanIndex(0, 0, 10, 0, true));
		System.out.println("for (0, 0) - (-10, 0) atanIndex = " +
											 		atanIndex(0, 0, -10, 0, true));
		System.out.println("for (0, 0) - (5, -8.6) atanIndex = " +
											 		atanIndex(0, 0, 5, -8.6, true));
		System.out.println("for (0, 0) - (-5, 5) atanIndex = " +
											 		atanIndex(0, 0, -5, 5, true));
		System.out.println("for (0, 0) - (8.6, -5) atanIndex = " +
											 		atanIndex(0, 0, 8.6, -5, true));
		System.out.println("for (0, 0) - (0, -10) atanIndex = " +
											 		atanIndex(0, 0, 0, -10, true));
		// Separates the even-parity samples from the odd-parity samples that follow.
		System.out.println("break");
		System.out.println("for (0, 0) - (0, 10) atanIndex = " +
											 		atanIndex(0, 0, 0, 10, false) + 
													"index = " + 256*atanIndex(0, 0, 0, 10, false));
		System.out.println("for (0, 0) - (8.6, 5) atanIndex = " +
											 		atanIndex(0, 0, 8.6, 5, false));
		System.out.println("for (0, 0) - (5, 5) atanIndex = " +
											 		atanIndex(0, 0, 5, 5, false));
		System.out.println("for (0, 0) - (5, 8.6) atanIndex = " +
											 		atanIndex(0, 0, 5, 8.6, false));
		System.out.println("for (0, 0) - (10, 0) atanIndex = " +
											 		atanIndex(0, 0, 10, 0, false) + 
													"index = " + 256*atanIndex(0, 0, 10, 0, false));
		System.out.println("for (0, 0) - (-10, 0) atanIndex = " +
											 		atanIndex(0, 0, -10, 0, false));
		System.out.println("for (0, 0) - (5, -8.6) atanIndex = " +
											 		atanIndex(0, 0, 5, -8.6, false));
		System.out.println("for (0, 0) - (-5, 5) atanIndex = " +
											 		atanIndex(0, 0, -5, 5, false));
		System.out.println("for (0, 0) - (8.6, -5) atanIndex = " +
											 		atanIndex(0, 0, 8.6, -5, false));
		System.out.println("for (0, 0) - (0, -10) atanIndex = " +
											 		atanIndex(0, 0, 0, -10, false));
		return;
	}//main	
}
