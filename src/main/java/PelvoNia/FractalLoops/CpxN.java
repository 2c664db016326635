/*
 * Iterates Z = Z^A + C*Z(0) + T on the r and i parts of the inputs, taking the integer exponent A
 * from T's j part, and returns the step at which |Z| passes 2, or the maximum if it never does.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;

public class CpxN extends JQLooper{
	public boolean outputsColorIndexP(){return false;}
	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q2Init(){ return new FastQuaternion(1.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 2.0, 0.0);}
	public String docString(){return "Center power A=2 at (-0.75,0), higher powers at (0,0).";}
	public String formulaString(){
		return "Z(n+1) = Z(n)^A + C*Z(0) + T";}
	public String q1String(){ return "Z(0)//-/-";}
	public String q2String(){ return "C//-/-";}
	public String q3String(){ return "T//A/-";}

	public int loop(FastQuaternion Epq_z0, FastQuaternion Epq_c, FastQuaternion Epq_t, int Epq_max ){

		Complex z0 = new Complex(Epq_z0.r, Epq_z0.i);
		Complex c = new Complex(Epq_c.r, Epq_c.i);
		Complex t = new Complex(Epq_t.r, Epq_t.i).plus_equal(c.times_equal(z0));
		// The cast truncates, so a j part of 2.9 gives A = 2.
		int A = (int) Epq_t.j;
		for (int count = 1; count < Epq_max; ++count){
			z0.assign_from( z0.toPower( A ).plus_equal( t ));
			// The magnitude itself, not its square, is compared with 2.
			if(z0.magnitude() > 2.0) return  count;
		}//for
		return Epq_max;
	}//loop
	
	// Test routine.  Prints "break".
	public static void main(String[] arg){
		System.out.println("break");
	}
}
