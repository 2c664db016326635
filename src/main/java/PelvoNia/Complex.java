/*
 * Holds a complex number in r and i and also serves as a 2D vector for dot products, projections,
 * perpendicular components and rotations in a plane. Methods named with _n, _equal, assign_from or
 * normalize change this and return it for chaining; the others return a new object. atanIndex maps
 * the slope angle of a segment into [0, 1).
 */
package PelvoNia;

public class Complex {
  /**
   * Only r and i are set or used by the methods here; j and k stay 0.0.
   */
  public double r, i, j, k;
  
  public Complex(double r, double i) {
    this.r = r;
    this.i = i;
  }
  public Complex() {i = 0.0; r = 0.0;}
  public Complex(Complex c) {r = c.r; i = c.i;}
  public void setR(double rr) {r = rr;}
  public void setI(double ii) {i = ii;}
  public String rToString() {return String.valueOf(r);}
  public String iToString() {return String.valueOf(i);}
  public Complex assign_from(Complex p) {r = p.r; i = p.i; return this;}
  public  boolean equal_p(Complex p) {
    if (r == p.r && i == p.i) return true;
    return false;
  }
  public Complex plus(Complex p) {return new Complex(r + p.r, i + p.i);}
  public Complex plus_equal(Complex p) {r += p.r; i += p.i; return this;}
  public Complex minus(Complex p) {return new Complex(r - p.r, i - p.i);}
  public Complex minus_equal(Complex p) {r -= p.r; i -= p.i; return this;}
  public Complex times(Complex p) {
    return new Complex(r*p.r - i*p.i,r*p.i + i*p.r);
  }
  public Complex times_scalar_n(double x) {r *= x; i *= x; return this;}
  public Complex times_scalar_n(int n) {r *= n; i *= n; return this;}
  public Complex times_scalar(double x) {return new Complex(r*x, i*x);}
  public Complex times_scalar(int n) {return new Complex(r*n, i*n);}
  public Complex times_equal(Complex c) {
    double new_r, new_i;
    new_r = r*c.r - i*c.i;
    new_i = r*c.i + i*c.r;
    r = new_r;
    i = new_i;
    return this;
  }
  /**
   * For power 4 and up it squares half the power recursively. Example: 5 is odd, so toPower(2) is
   * squared and then multiplied once more by this.
   */
  public Complex toPower(int power) {
    switch (power) {
      case  0: return new Complex(1.0, 0.0);
      case  1: return new Complex(this);
      case  2: return times(this);
      case  3: return times(this).times(this);
      default: {
        Complex half;
        if ((power%2) == 1) {
          half = new Complex(toPower((power - 1)/2));
          return half.times_equal(half).times_equal(this);
        }
        else {
          half = new Complex(toPower(power/2));
          return half.times_equal(half);
        }
      }
    }
  }
  public double dot(Complex p) { return r*p.r + i*p.i; }
  /**
   * Scales p by dot(this, p), which equals the projection only when p has magnitude 1;
   * normalizePerpendicularTo normalizes p before using it.
   */
  public Complex projection_onto(Complex p) {
    return p.times_scalar(dot(p));
  }
  /**
   * Subtracts the projection, normalizes the remainder, projects again to clear rounding, snaps
   * parts below 1e-15 to zero, and rescales to the first remainder's length. A near-zero remainder
   * gives the zero vector.
   */
  public Complex orthogonal_component_to(Complex p) {
    Complex q, qq;
    double mag;
    q = minus(projection_onto(p));
    if ((mag = q.magnitude()) < 1e-20) return new Complex();
    q.normalize_n();
    qq = q.minus(q.projection_onto(p));
    if (qq.magnitude() < 0.9) return new Complex();  /* can't be right "not" */
    if (Math.abs(qq.r) < 1e-15) qq.r = 0.0;
    if (Math.abs(qq.i) < 1e-15) qq.i = 0.0;
    if (qq.magnitude() < 1e-15) return new Complex();
    return qq.normalize_n().times_scalar(mag);
  }
  public double magnitude() {return Math.sqrt(r*r + i*i);}
  public double magnitude_sq() {return r*r + i*i;}
  /**
   * A zero vector divides by zero and yields NaN parts; callers such as normalizePerpendicularTo
   * test the magnitude first.
   */
  public Complex normalize_n() {
    double mag = magnitude();
    r /= mag;
    i /= mag;
    return this;
  }
  /**
   * On success this becomes a unit vector perpendicular to p, and p becomes a unit vector. Because
   * the work is done on copies, a false result leaves both unchanged.
   */
  public boolean normalizePerpendicularTo(Complex p) {
    Complex q, pp, qq;
    if (p.magnitude() == 0.0) return false;
    if (magnitude() == 0.0) return false;
    q  = new Complex(this);
    pp = new Complex(p);
    pp.normalize_n();
    q.normalize_n();
    qq = q.orthogonal_component_to(pp);
    if (qq.magnitude() < 1e-15) return false;
    qq.normalize_n();
    this.assign_from(qq);
    p.assign_from(pp);
    return true;
  }
  /**
   * Returns p1*cos + p2*sin, a point on the circle spanned by p1 and p2 when they are orthonormal.
   * Angles 0 and 90 use exact values, since cos(pi/2) is about 6e-17 rather than 0.
   */
  public static Complex rotate(double angle, Complex p1, Complex p2) {
    double sine, cosine;
    double radians = angle*Math.PI/180;
    if      (angle == 90) { cosine = 0.0; sine = 1.0; }
    else if (angle ==  0) { cosine = 1.0; sine = 0.0; }
    else {
      cosine = Math.cos(radians);
      sine   = Math.sin(radians);
    }
    double rr = p1.r * cosine + p2.r * sine;
    // Since 0.0 == -0.0, this also matches negative zero and stores positive zero.
    if (rr == -0.0) rr = 0;
    double ri = p1.i * cosine + p2.i * sine;
    if (ri == -0.0) ri = 0;
    return new Complex(rr, ri);
  }
  public void print (String s) {
    System.out.println(s+" r="+r+" i="+i);
  }
  public String toString() {
    return new StringBuffer(" r=").append(r).append(" i=").append(i).toString();
  }
  /**
   * atan of a non-negative ratio lies in [0, pi/2], and a vertical segment takes pi/2. Example: dx
   * 1 and dy 1 give pi/4, so 63/64 * 0.25 = 0.246, or 0.746 when angle_less_than_pi is false. The
   * 63/64 factor keeps results below 0.5 and below 1.
   */
  static double atanIndex(double x1, double y1, double x2, double y2,
                          boolean angle_less_than_pi) {
    double xdiff = Math.abs(x2 - x1);
    double t;
    if (xdiff == 0.0) t = 0.5*Math.PI;
    else              t = Math.atan(Math.abs(y2 - y1)/xdiff);
    if (t < 0) t += Math.PI;   // change domain to (0, pi]
    if (angle_less_than_pi)
      return 63.0/64.0*(t/Math.PI);         // domain now [0, 0.5)
    else
      return 63.0/64.0*(t/Math.PI) + 0.5;   // domain now [0.5, 1)
  }
  /**
   * Same mapping as the coordinate overload, with the endpoints given as Complex; 63f/64f is exact
   * in float, so the results agree.
   */
  static double atanIndex(Complex from, Complex to, boolean angle_less_than_pi) {
    double xdiff = Math.abs(to.r - from.r);
    double t;
    if (xdiff == 0.0) t = 0.5*Math.PI;
    else              t = Math.atan(Math.abs(to.i - from.i)/xdiff);
    if (t < 0) t += Math.PI;   // change domain to (0, pi]
    if (angle_less_than_pi)
      return 63f/64f*(t/Math.PI);           // domain now [0, 0.5)
    else
      return 63f/64f*(t/Math.PI) + 0.5;     // domain now [0.5, 1)
  }
}
