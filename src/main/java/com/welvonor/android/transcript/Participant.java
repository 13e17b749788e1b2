/*
 * Holds one transcript participant and converts it to and from a Gson JsonObject. encode writes
 * the key, login, name, tag and language code under fixed property names, and the Companion's
 * decode reads the same names back, so an encoded participant can be decoded again. The language
 * code is the only field that can change after construction.
 */
package com.welvonor.android.transcript;

import app.support.AppLogger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

  public final void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  /**
   * Builds a new object on each call, holding all five fields under the property names that decode
   * reads.
   */
  public final JsonObject encode$app_present_prodRelease() {
    JsonObject encoding = new JsonObject();
    encoding.addProperty("key", key);
    encoding.addProperty("login", login);
    encoding.addProperty("name", name);
    encoding.addProperty("tag", tag);
    encoding.addProperty("languageCode", languageCode);
    return encoding;
  }

  public static final class Companion {

    private Companion() {}

    /**
     * Key and login are required: if either is missing, data.get returns null, the getAsString
     * call throws, and the catch logs the input and returns null, so callers must handle a null
     * result. Name and tag fall back to an empty string and the language code to "en", so
     * {"key":"k1","login":"a"} yields a participant with name "", tag "" and language "en".
     */
    public final Participant decode$app_present_prodRelease(JsonObject data) {
      try {
        String key = data.get("key").getAsString();
        String login = data.get("login").getAsString();
        JsonElement nameElement = data.get("name");
        String name = nameElement != null ? nameElement.getAsString() : null;
        JsonElement tagElement = data.get("tag");
        String tag = tagElement != null ? tagElement.getAsString() : null;
        JsonElement languageElement = data.get("languageCode");
        String languageCode = languageElement != null ? languageElement.getAsString() : null;

        return new Participant(
          key,
          login,
          name != null ? name : "",
          tag != null ? tag : "",
          languageCode != null ? languageCode : "en"
        );
      } catch (Exception e) {
        AppLogger.INSTANCE.logException("TranscriptDecoder", "Error decoding Participant " + data, e);
        return null;
      }
    }
  }
}
