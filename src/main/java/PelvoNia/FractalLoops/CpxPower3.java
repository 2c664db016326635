/*
 * CpxPower2 with power 3: loop passes 3 as T.j to CpxN.
 */
package PelvoNia.FractalLoops;

public class CpxPower3 extends CpxPower2{
	int power(){return 3;}
}
