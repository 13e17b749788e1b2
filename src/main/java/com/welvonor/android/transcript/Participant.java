package com.welvonor.android.transcript;

import app.support.AppLogger;

import com.google.gson.j_2;

public final class Participant {
  private static final String keyKey = "key";
  private static final String loginKey = "login";
  private static final String languageKey = "languageCode";
  private static final String nameKey = "name";
  private static final String tagKey = "tag";

  public static final Companion Companion = new Companion();

  private final String key;
  private final String login;
  private final String name;
  private final String tag;
  private String languageCode;

  public Participant(String key, String login, String name, String tag, String languageCode) {
    this.key = key;
    this.login = login;
    this.name = name;
    this.tag = tag;
    this.languageCode = languageCode;
  }

  public final String getKey() {
    return key;
  }

  public final String getLogin() {
    return login;
  }

  public final String getName() {
    return name;
  }

  public final String getTag() {
    return tag;
  }

  public final String getLanguageCode() {
    return languageCode;
  }

  /**
   * languageCode is the only field that can change after construction.
   */
  public final void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  /**
   * Writes the same literal keys that decode reads.
   */
  public final com.google.gson.m_2 encode$app_present_prodRelease() {
    com.google.gson.m_2 encoding = new com.google.gson.m_2();
    encoding.K("key", key);
    encoding.K("login", login);
    encoding.K("name", name);
    encoding.K("tag", tag);
    encoding.K("languageCode", languageCode);
    return encoding;
  }

  public static final class Companion {

    private Companion() {}

    /**
     * Logs and returns null instead of throwing when the data can't be read. An absent name or tag
     * becomes an empty string, and an absent languageCode becomes "en".
     */
    public final Participant decode$app_present_prodRelease(com.google.gson.m_2 data) {
      try {
        // Unlike the optional fields below, key and login have no null check, so any failure
        // reading them ends in the catch.
        String key = data.M("key").t();
        String login = data.M("login").t();
        j_2 nameElement = data.M("name");
        String name = nameElement != null ? nameElement.t() : null;
        j_2 tagElement = data.M("tag");
        String tag = tagElement != null ? tagElement.t() : null;
        j_2 languageElement = data.M("languageCode");
        String languageCode = languageElement != null ? languageElement.t() : null;

        return new Participant(
          key,
          login,
          name != null ? name : "",
          tag != null ? tag : "",
          languageCode != null ? languageCode : "en"
        );
      } catch (Exception e) {
        AppLogger.Companion.logException("TranscriptDecoder", "Error decoding Participant " + data, e);
        return null;
      }
    }
  }
}
