package app.support;

import E3.c_2;
import H3.f_2;
import m3.k_2;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.security.SecureRandom;

public final class CodeUtils {
  /**
   * Single shared instance, since the constructor is private.
   */
  public static final Generator instance = new Generator();

  public static final class Generator {
    /**
     * One SecureRandom is shared by every call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Generator() {
    }

    public final String randomDigits() {
      StringBuffer code = new StringBuffer();
      int r = 0;
      // Six values are appended; the result is six characters only if each value is one digit.
      while (r < 6) {
        code.append(RANDOM.nextInt(k_2.t(new c_2('1', '9'))));
        r++;
      }
      return code.toString();
    }

    public final String randomCode() {
      StringBuffer code = new StringBuffer();
      code.append(f_2.k0("ABCDEFGHJKLMNPRTUVWXY", C3.c_2.e));
      for (int r = 0; r < 5; r++) {
        code.append(RANDOM.nextInt(k_2.t(new c_2('1', '9'))));
      }
      return code.toString();
    }

    public final String jsonEscape(String value) {
      // Escapes for use inside a JSON string without adding surrounding quotes.
      char[] quoted = JsonStringEncoder.getInstance().quoteAsString(value);
      return new String(quoted);
    }
  }
}
