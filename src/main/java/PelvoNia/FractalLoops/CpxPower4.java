/*
 * CpxPower2 with power 4: loop passes 4 as T.j to CpxN.
 */
package PelvoNia.FractalLoops;

public class CpxPower4 extends CpxPower2{
	int power(){return 4;}
}
