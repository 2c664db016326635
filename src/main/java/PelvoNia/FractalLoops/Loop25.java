/*
 * CpxPower2 with power 5: loop passes 5 as T.j to CpxN.
 */
package PelvoNia.FractalLoops;

public class Loop25 extends CpxPower2{
	int power(){return 5;}
}
