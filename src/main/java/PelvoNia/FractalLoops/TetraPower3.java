/*
 * The same escape-count iteration as the square form, but with a cube, written out in plain
 * doubles instead of quaternion objects. Products follow the table in docString, and the cube is
 * taken as Z(Z^2).
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class TetraPower3 extends Tetra
{

  public TetraPower3(){

  }

  public String formulaString(){
    return "Z(n+1) = Z(n)^3 + C*Z(0) + T - using Tetra mult table.";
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
           "| k ||  k | -r | -i | -j |\n" +
           "__________________________\n" +
           "Z^3 here is Z(Z^2).  For (Z^2)Z interchange i and k.";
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

    int index = 1;
    // dc = z*c + t, expanded term by term from the table. For example, the r part adds z.i*c.k
    // because i*k = r, and subtracts z.j*c.j and z.k*c.i because j*j = -r and k*i = -r.
    double dcr = z.r*c.r + z.i*c.k - z.j*c.j - z.k*c.i + t.r;
    double dci = z.r*c.i + z.i*c.r + z.j*c.k - z.k*c.j + t.i;
    double dcj = z.r*c.j - z.i*c.i + z.j*c.r - z.k*c.k + t.j;
    double dck = z.r*c.k + z.i*c.j - z.j*c.i + z.k*c.r + t.k;
    double oZr = z.r, oZi = z.i, oZj = z.j, oZk = z.k;
    // This is the same squared-magnitude test as the other powers, kept inline so no objects are
    // made per step.
    while(index < bound &&
          oZr*oZr + oZj*oZj + (oZi*oZi + oZk*oZk) <= 10.0){
      index += 1;
      // Cube this quat.
      double cube_r = oZr*(oZr*oZr - 3.0*(oZj*oZj)) + oZj*(oZi*oZi + oZk*oZk),
               cube_i = oZi*(3.0*(oZr*oZr) - oZj*oZj) + oZk*(oZi*oZi + oZk*oZk),
               cube_j = oZj*(3.0*(oZr*oZr) - oZj*oZj) - 3.0*oZr*(oZi*oZi + oZk*oZk),
               cube_k = oZk*(3.0*(oZr*oZr) - oZj*oZj) - oZi*(oZi*oZi + oZk*oZk);
      // All four cube terms are computed from the old components before any is overwritten;
      // assigning oZr first would corrupt the others. Check: for pure j (oZj = 1, the rest 0),
      // cube_j is -1 and the rest are 0, matching j*j*j = -j in the table. A real start x gives
      // x^3.
      oZr = cube_r + dcr; oZi = cube_i + dci; oZj = cube_j + dcj; oZk = cube_k + dck;
    }
    return Math.min(index, bound);
  }

}
