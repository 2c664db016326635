package PelvoNia.FractalLoops;

import PelvoNia.BigQuaternion;
import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

/**
 * Base of every fractal loop. loop returns the iteration count at which the orbit of z0 escaped,
 * or max if it never did; the image producers turn that count into a colour.
 */
public abstract class JQLooper {

	public abstract int loop(FastQuaternion z0, FastQuaternion c, FastQuaternion t, int max);

	public boolean bigLoop_p(){return false;}

	/**
	 * The high precision form; by default it runs loop on the fast values.
	 */
	public int bigLoop(BigQuaternion z0, BigQuaternion c, BigQuaternion t, int max){
		return loop(z0.fastQuaternionValue(), c.fastQuaternionValue(), t.fastQuaternionValue(), max);
	}

	public boolean acceptsTrapGif(){return false;}

	/**
	 * True when loop returns a colour map index rather than an iteration count.
	 */
	public boolean outputsColorIndexP(){return acceptsTrapGif();}

	public int trapLoop(FastQuaternion z, FastQuaternion c, FastQuaternion t, int max, TrapFrame tf){
		return loop(z, c, t, max);
	}

	public String docString(){return formulaString();}
	public String formulaString(){return "";}

	public FastQuaternion q1Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q2Init(){ return new FastQuaternion(1.0, 0.0, 0.0, 0.0);}
	public FastQuaternion q3Init(){ return new FastQuaternion(0.0, 0.0, 0.0, 0.0);}

	/**
	 * "Name//jLabel/kLabel" names the row and relabels its j and k fields ("-" = unused); a bare
	 * "Name" keeps r, i, j, k.
	 */
	public String q1String(){ return "Z(0)";}
	public String q2String(){ return "C";}
	public String q3String(){ return "T";}
}
