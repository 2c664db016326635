/*
 * Represents a quaternion as four public double components; the BigDecimal constructors and
 * setters convert their arguments with doubleValue, so anything finer than a double is rounded
 * away. Operations come in two styles: plus, minus, times and times_scalar return new objects,
 * while the _equal and _n forms modify this and return it for chaining. dot, magnitude,
 * projection_onto and orthogonal_component_to treat the quaternion as a 4-vector.
 * normalizePerpendicularTo builds on them to turn one quaternion into a unit vector perpendicular
 * to another, and rotate blends two quaternions by the cosine and sine of an angle.
 */
package PelvoNia;

import java.math.BigDecimal;

public class BigQuaternion
   {
      /**
       * r is the real part and i, j, k are the coefficients of the imaginary units; the fields are
       * public and mutable, so every holder of a reference sees changes made by the in-place
       * methods.
       */
      public double r;
      public double i;
      public double j;
      public double k;

      public BigQuaternion(double r, double i, double j, double k)
      {
         this.r = r;
         this.i = i;
         this.j = j;
         this.k = k;
      }

      public BigQuaternion(double r, double i, double j, double k, int endian)
      {
         this.r = r;
         this.i = i;
         this.j = j;
         this.k = k;
      }

      /**
       * doubleValue rounds each BigDecimal to the nearest double, and values beyond double range
       * become infinite.
       */
      public BigQuaternion(BigDecimal r, BigDecimal i, BigDecimal j, BigDecimal k)
      {
         this.r = r.doubleValue();
         this.i = i.doubleValue();
         this.j = j.doubleValue();
         this.k = k.doubleValue();
      }

      public BigQuaternion(BigDecimal r, BigDecimal i, BigDecimal j, BigDecimal k, int endian)
      {
         this.r = r.doubleValue();
         this.i = i.doubleValue();
         this.j = j.doubleValue();
         this.k = k.doubleValue();
      }

      public BigQuaternion()
      {
         r = i = j = k = .0;
      }

      /**
       * Copies the four components, so later in-place changes to either object leave the other
       * untouched; normalizePerpendicularTo relies on this to work on copies.
       */
      public BigQuaternion(BigQuaternion bq)
      {
         r = bq.r;
         i = bq.i;
         j = bq.j;
         k = bq.k;
      }

      public void setR(double r)
      {
         this.r = r;
      }

      public void setI(double i)
      {
         this.i = i;
      }

      public void setJ(double j)
      {
         this.j = j;
      }

      public void setK(double k)
      {
         this.k = k;
      }

      public void setR(BigDecimal r)
      {
         this.r = r.doubleValue();
      }

      public void setI(BigDecimal i)
      {
         this.i = i.doubleValue();
      }

      public void setJ(BigDecimal j)
      {
         this.j = j.doubleValue();
      }

      public void setK(BigDecimal k)
      {
         this.k = k.doubleValue();
      }


      public String rToString()
      {
         return String.valueOf(this.r);
      }

      public String iToString()
      {
         return String.valueOf(this.i);
      }

      public String jToString()
      {
         return String.valueOf(this.j);
      }

      public String kToString()
      {
         return String.valueOf(this.k);
      }

      public int scale()
      {
         return 16;
      }

      public BigQuaternion assign_from(BigQuaternion bq)
      {
         r = bq.r;
         i = bq.i;
         j = bq.j;
         k = bq.k;
         return this;
      }

      /**
       * Compares exactly with no tolerance: 0.0 and -0.0 count as equal, and any NaN component
       * makes the result false.
       */
      public boolean equal_p( BigQuaternion bq)
      {
         if ((r == bq.r) && (i == bq.i) && (j == bq.j) && (k == bq.k))
            return true;
         else
            return false;
      }

      public BigQuaternion plus (BigQuaternion bq)
      {
         return new BigQuaternion (r+bq.r,i+bq.i, j+bq.j, k+bq.k );
      }

      public BigQuaternion plus_equal(BigQuaternion bq)
      {
         r += bq.r;
         i += bq.i;
         j += bq.j;
         k += bq.k;
         return this;
      }

      /**
       * Copies fq's four fields into a temporary BigQuaternion and delegates to the BigQuaternion
       * overload.
       */
      public BigQuaternion plus_equal(FastQuaternion fq)
      {
         return (plus_equal(new BigQuaternion(fq.r,fq.i,fq.j,fq.k)));
      }

      public BigQuaternion minus (BigQuaternion bq)
      {
         return new BigQuaternion(r-bq.r,i-bq.i,j-bq.j,k-bq.k);
      }

      public BigQuaternion minus_equal(BigQuaternion bq)
      {
         r -= bq.r;
         i -= bq.i;
         j -= bq.j;
         k -= bq.k;
         return this;
      }

      /**
       * Hamilton product, which is not commutative: with i=(0,1,0,0) and j=(0,0,1,0), i.times(j)
       * gives (0,0,0,1) while j.times(i) gives (0,0,0,-1).
       */
      public BigQuaternion times (BigQuaternion bq)
      {
         return new BigQuaternion(r*bq.r - i*bq.i - j*bq.j - k*bq.k,
                                  r*bq.i + i*bq.r + j*bq.k - k*bq.j,
                                  r*bq.j - i*bq.k + j*bq.r + k*bq.i,
                                  r*bq.k + i*bq.j - j*bq.i + k*bq.r);
      }

      /**
       * Scales this in place, unlike times_scalar, which leaves this unchanged and returns a new
       * object.
       */
      public BigQuaternion times_scalar_n(double bq)
      {
         r *= bq;
         i *= bq;
         j *= bq;
         k *= bq;
         return this;
      }

      public BigQuaternion times_scalar_n(int bq)
      {
         r *= bq;
         i *= bq;
         j *= bq;
         k *= bq;
         return this;
      }

      public BigQuaternion times_scalar(double bq)
      {
           return new BigQuaternion(r * bq, i * bq, j * bq, k * bq);
      }

      public BigQuaternion times_scalar(int bq)
      {
           return new BigQuaternion(r * bq, i * bq, j * bq, k * bq);
      }

      public BigQuaternion times_equal(BigQuaternion bq)
      {
         // All four products go into locals before any field is written, because each formula
         // reads the old r, i, j, k; assigning r first would feed the new r into ii, jj and kk.
         double rr = r*bq.r - i*bq.i - j*bq.j - k*bq.k;
         double ii = r*bq.i + i*bq.r + j*bq.k - k*bq.j;
         double jj = r*bq.j - i*bq.k + j*bq.r + k*bq.i;
         double kk = r*bq.k + i*bq.j - j*bq.i + k*bq.r;
	 r = rr;
	 i = ii;
	 j = jj;
	 k = kk;
	 return this;
      }

      public void setScale(int newScale)
      {
      }

      public BigQuaternion setScaleLessOrEqual(int newScale)
      {
         return this;
      }

      public FastQuaternion fastQuaternionValue()
      {
         return new FastQuaternion(r, i, j, k);
      }

      public double dot (BigQuaternion bq)
      {
         return r*bq.r + i*bq.i + j*bq.j + k*bq.k;
      }

   // Orthogonally project the component of the
   // BigQuaternion along bq.
      public BigQuaternion projection_onto(BigQuaternion bq)
      {
         // Returns dot(bq) times bq, which is the true orthogonal projection only when bq has unit
         // length; if bq has length 2 the result is four times too long, so callers normalize bq
         // first.
         double dotprod = dot(bq);
         return (bq.times_scalar(dotprod));
      }
   
   // The projection of the BigQuaternion onto the
   // hyperplane perpendicular to vec
   // (This might be zero...)
      public BigQuaternion orthogonal_component_to (BigQuaternion vec)
      {
         BigQuaternion before_renormalization =
            minus(projection_onto(vec));
      // The linear independence test is implemented
      // by constraining the length of the projection.
         double origmag = before_renormalization.magnitude ();
         BigQuaternion perp_vec;
         // A residual shorter than 1e-20 is treated as exactly parallel, and the zero quaternion
         // is returned.
         if (origmag < 1e-20)
         {
            perp_vec = new BigQuaternion();
         }
         else
         {
            // Second pass: the residual is normalized and projected again to strip rounding error.
            // A genuine residual keeps length near 1, so a test value below 0.9 means the first
            // subtraction mostly cancelled.
            before_renormalization.normalize_n();
            perp_vec = before_renormalization.minus(
               before_renormalization.projection_onto (vec));
            double test = perp_vec.magnitude ();
         // Reject the result when the renormalized residual is too
         // short to be numerically reliable.
            if (test < 0.9)
            {
               perp_vec = new BigQuaternion();
            }
            else
            {
               // Restores the length of the first residual. Example: this=(1,1,0,0), vec=(1,0,0,0)
               // gives residual (0,1,0,0) with origmag 1, test 1, and result (0,1,0,0).
               perp_vec = perp_vec.normalize_n().times_scalar(origmag);
            }
         }
         return perp_vec;
      }    

      public double magnitude ()
      {
         return Math.sqrt (r*r + i*i + j*j + k*k);
      }

      public double magnitude_sq ()
      {
         return (r*r + i*i + j*j + k*k);
      }

      public BigQuaternion normalize_n ()
      {
         // On a zero vector it prints a warning, leaves all components unchanged and still returns
         // this, so the return value does not signal the failure.
         if (magnitude() == 0.0)
         {
            System.err.println ("BigQuaternion normalize_n called with a zero size vector");
         }
         else
         {
            double factor = 1.0 / magnitude();
         
            r *= factor;
            i *= factor;
            j *= factor;
            k *= factor;
         }
         return this;
      }

   /* normalizePerpendicularTo overwrites 'this' with the normalized
   component of 'this' orthogonal to 'other_input', and overwrites
   'other_input' with its normalized form. Returns false (leaving both
   unchanged) if either is zero or they are nearly parallel. */
      public boolean normalizePerpendicularTo (BigQuaternion other_input)
      {
         if (other_input.magnitude() == 0.) return false;
         if (this.magnitude() == 0.) return false;
      
         // The work is done on copies so that an early false return leaves both inputs unmodified.
         BigQuaternion this_temp = new BigQuaternion (this);

         BigQuaternion other = new BigQuaternion(other_input);
         other.normalize_n ();
      
         this_temp.normalize_n();
         BigQuaternion perp1 = this_temp.orthogonal_component_to(other);
         // A perpendicular part shorter than 1e-15 is treated as nearly parallel, and the method
         // fails.
         if (perp1.magnitude() < 1e-15) return false;
         perp1.normalize_n();
         this.assign_from(perp1); // 'this' shares perp1's normalization
         other_input.assign_from(other); // save renormalized 'other'
      
         return true;
      }
   
   // rotate returns Q*cos(theta) + QQ*sin(theta), leaving Q and QQ unchanged.
      public static BigQuaternion rotate (double theta, // degrees
                                          BigQuaternion Q, 
                                          BigQuaternion QQ)
      {
         // Converts the angle from degrees to radians.
         double angle = theta * Math.PI / 180.;
         double sin_angle = Math.sin(angle);
         double cos_angle = Math.cos(angle);
         // Because -0. == 0. is true, every zero, of either sign, is replaced by +0.0. Exact zeros
         // are rare anyway: at 90 degrees cos is about 6.1e-17, so the result is QQ plus a tiny
         // multiple of Q.
         if (cos_angle == -0.) cos_angle = 0.;
         if (sin_angle == -0.) sin_angle = 0.;
         // times_scalar returns new objects, so plus_equal modifies only temp and leaves Q and QQ
         // unchanged.
         BigQuaternion temp = Q.times_scalar(cos_angle);     
         temp.plus_equal(QQ.times_scalar(sin_angle));
         return temp;
      }
   
      public void print(String s)
      {
         System.out.println(s + " r=" + r + " i=" + i + " j=" + j + " k=" + k);
      }

      public String toString()
      {
         return "<BigQuaternion r=" + r + " i=" + i + " j=" + j + " k=" + k + ">";
      }
   
   }
