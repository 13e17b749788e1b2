/*
 * Creates random digit codes and letter-prefixed codes and escapes text for JSON, all through the
 * one shared Generator instance.
 */
package app.support;

import kotlin.text.StringsKt;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.security.SecureRandom;

public final class CodeUtils {
  public static final Generator instance = new Generator();

  public static final class Generator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Generator() {
    }

    public final String randomDigits() {
      StringBuffer code = new StringBuffer();
      int r = 0;
      // Six digits from 1 to 9 are appended.
      while (r < 6) {
        // Adding 0 to 8 to '1' gives '1' through '9', so zero never appears.
        code.append((char) ('1' + RANDOM.nextInt(9)));
        r++;
      }
      return code.toString();
    }

    /**
     * Builds one letter from the given alphabet, chosen with Kotlin's default random rather than
     * SecureRandom, then five digits from 1 to 9, giving six characters.
     */
    public final String randomCode() {
      StringBuffer code = new StringBuffer();
      code.append(StringsKt.random("ABCDEFGHJKLMNPRTUVWXY", kotlin.random.Random.Default));
      for (int r = 0; r < 5; r++) {
        code.append((char) ('1' + RANDOM.nextInt(9)));
      }
      return code.toString();
    }

    public final String jsonEscape(String value) {
      // Jackson escapes quotes, backslashes and control characters without adding surrounding
      // quotes.
      char[] quoted = JsonStringEncoder.getInstance().quoteAsString(value);
      return new String(quoted);
    }
  }
}
