/*
 * Iteration kernel for a fractal renderer: loop counts how many steps the sequence Z(n+1) = Z(n)^2
 * + dc stays within squared magnitude 10. Here dc is the start point combined with c through the
 * inherited Tetra product, plus t. The init and string methods supply default parameters (C is
 * real one, Z(0) and T are zero) and the labels for them.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class TetraPower2 extends Tetra
{

  public TetraPower2(){

  }

  public String formulaString(){
    return "Z(n+1) = Z(n)^2 + C*Z(0) + T - using Tetra mult table.";
  }

  public FastQuaternion q1Init(){
    return new FastQuaternion(0.0, 0.0, 0.0, 0.0);
  }

  public FastQuaternion q2Init(){
    return new FastQuaternion(1.0, 0.0, 0.0, 0.0);
  }

  public FastQuaternion q3Init(){
    return new FastQuaternion(0.0, 0.0, 0.0, 0.0);
  }

  public String docString(){
    return " __________________________\n" +
           "  * ||  r |  i |  j |  k |\n" +
           "==========================\n" +
           "| r ||  r |  i |  j |  k |\n" +
           "__________________________\n" +
           "| i ||  i | -j |  k |  r |\n" +
           "__________________________\n" +
           "| j ||  j | -k | -r |  i |\n" +
           "__________________________\n" +
           "| k ||  k | -r | -i | -j | \n" +
           "__________________________";
  }

  public String q1String(){
    return "Z(0)";
  }

  public String q2String(){
    return "C";
  }

  public String q3String(){
    return "T";
  }

  public int loop(FastQuaternion z, FastQuaternion c,  FastQuaternion t, int bound)
  // bound is what should be returned if the z seq has not exploded by now.
  // Returns bound if it still has not exploded.
  {

    // Counting starts at 1, so a start point already outside the bound returns 1. If bound is
    // below 1, the loop never runs and the min returns bound itself.
    int index = 1;
    FastQuaternion dc = new FastQuaternion(z);
    // The constant term is computed once before the loop, since every step adds the same dc.
    dc.assign_from(unique_times_equal(dc, c).plus(t));
    FastQuaternion oZ = new FastQuaternion(z);
    while(index < bound &&
          oZ.magnitude_sq() <= 10.0){
      index += 1;
      // The squared value from the Tetra helper gets dc added in place before the next magnitude
      // test.
      unique_sq_self(oZ).plus_equal(dc);
    }
    return Math.min(index, bound);
  }

}
