/*
 * Cpx2TrapGIF with power 3: trapLoop passes 3 as Z(0).j and the formula reads Z(n)^3.
 */
package PelvoNia.FractalLoops;

public class Cpx3TrapGIF extends Cpx2TrapGIF{
	int power(){return 3;}
}
