package com.welvonor.android.transcript;

import com.google.gson.j_2;

/**
 * A piece of text tagged with its language code.
 */
public final class TextString {
  private static final String textKey = "text";
  private static final String languageKey = "languageCode";

  public static final Companion Companion = new Companion();

  private final String languageCode;
  private final String text;

  public final String getLanguageCode() {
    return this.languageCode;
  }

  public final String getText() {
    return this.text;
  }

  public TextString(String text, String languageCode) {
    this.text = text;
    this.languageCode = languageCode;
  }

  /**
   * Uses the same keys that decode reads.
   */
  public final com.google.gson.m_2 encode$app_present_prodRelease() {
    com.google.gson.m_2 encoding = new com.google.gson.m_2();
    encoding.K(textKey, this.text);
    encoding.K(languageKey, this.languageCode);
    return encoding;
  }

  public static final class Companion {

    private Companion() {}

    /**
     * Never returns null: missing text becomes an empty string and a missing languageCode becomes
     * "en", matching Participant's default.
     */
    public final TextString decode$app_present_prodRelease(com.google.gson.m_2 data) {
      j_2 textElement = data.M(textKey);
      String text = null;

      if (textElement != null) {
        text = textElement.t();
      }

      j_2 languageElement = data.M(languageKey);
      String languageCode = null;

      if (languageElement != null) {
        languageCode = languageElement.t();
      }

      return new TextString(
        text != null ? text : "",
        languageCode != null ? languageCode : "en"
      );
    }
  }
}
