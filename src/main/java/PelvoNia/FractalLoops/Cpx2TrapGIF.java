package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

/**
 * CpxNTrapGIF with the power fixed: 2 here, 3 in Cpx3TrapGIF. Z(0).j is not read.
 */
public class Cpx2TrapGIF extends CpxNTrapGIF{
	int power(){return 2;}

	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public String formulaString(){
		return "Z(n+1) = Z(n)^" + power() + " + C*Z(0) + T";}
	public String q1String(){ return "Z(0)//-/ret";}

	public int trapLoop(FastQuaternion z, FastQuaternion c, FastQuaternion t, int max, TrapFrame tf ){
		return super.trapLoop(new FastQuaternion(z.r, z.i, power(), z.k), c, t, max, tf);
	}
}
