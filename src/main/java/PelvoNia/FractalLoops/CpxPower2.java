package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

/**
 * CpxN with the power fixed: 2 here, raised by CpxPower3, CpxPower4 and Loop25.
 */
public class CpxPower2 extends CpxN{
	int power(){return 2;}

	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public String docString(){return "Complex power " + power() + ". With C = 1 and T = 0, power 2 is the classic picture; center it at (-0.75,0), range 2.5.";}
	public String formulaString(){
		return "Z(n+1) = Z(n)^" + power() + " + C*Z(0) + T";}
	public String q3String(){ return "T//-/-";}

	// The power is fixed, so T.j is not read.
	public int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion t, int max){
		return super.loop(z0, c, new FastQuaternion(t.r, t.i, power(), t.k), max);
	}
}
