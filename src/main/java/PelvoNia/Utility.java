package PelvoNia;

import java.math.BigDecimal;

class Utility {
   /**
    * Rewrites Double.toString text in plain decimal, so 1.5E-7 becomes 0.00000015 and 1.0E7
    * becomes 10000000. Text without an exponent is returned unchanged.
    */
   static String removeExponent(String s) {
      if (s.indexOf('E') < 0) return s;
      return new BigDecimal(s).toPlainString();
   }
}
