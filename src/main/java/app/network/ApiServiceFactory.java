/*
 * Builds Retrofit clients for several backend hosts, each with a Gson converter and an OkHttp
 * client chosen per host. Base URLs come from a JVM system property when it is set, otherwise from
 * a case-insensitive match on a build-flavor string. Gateway, IAM and assets clients start from
 * buildPinnedClient, which pins certificates to the gateway host when AppConfig supplies pins. The
 * status-page client is built without pinning. Header interceptors capture their token or key when
 * the Retrofit is created, so a changed credential needs a fresh Retrofit.
 */
package app.network;

import kotlin.text.StringsKt;

import app.support.AppConfig;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/** Creates Retrofit instances based on the build flavor. */
public final class ApiServiceFactory {

  /**
   * Shared instance; every factory method is static, so callers can also use the class directly.
   */
  public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

  private ApiServiceFactory() {}

  private static String getGatewayBaseUrl() {
    // A non-null welvonor.host.gateway property overrides every flavor branch below; the property
    // is read twice, once to test it and once to return it.
    if (System.getProperty("welvonor.host.gateway") != null) return System.getProperty("welvonor.host.gateway");
    // The third argument makes the flavor comparison ignore case.
    if (StringsKt.equals("present_prod", "dev", true)) {
      return "https://dev-gw.example";
    } else if (StringsKt.equals("present_prod", "prod", true)) {
      return "https://prodgw.example";
    } else if (StringsKt.equals("present_prod", "staging", true)) {
      return "https://staging-gw.example";
    } else {
      return "https://prodgw.example";
    }
  }

  private static String getAssetsBaseUrl() {
    // Same override-then-flavor order as the gateway lookup, keyed by welvonor.host.assets; the
    // staging flavor maps to the dev assets host.
    if (System.getProperty("welvonor.host.assets") != null) return System.getProperty("welvonor.host.assets");
    if (StringsKt.equals("present_prod", "dev", true)) {
      return "https://dev-assets.example";
    } else if (StringsKt.equals("present_prod", "prod", true)) {
      return "https://assets.example";
    } else if (StringsKt.equals("present_prod", "staging", true)) {
      return "https://dev-assets.example";
    } else {
      return "https://assets.example";
    }
  }

  /**
   * Public, unlike the other host lookups, so callers outside the factory can read the IAM base
   * URL; staging also maps to the dev IAM host.
   */
  public static String getIamBaseUrl() {
    if (System.getProperty("welvonor.host.iam") != null) return System.getProperty("welvonor.host.iam");
    if (StringsKt.equals("present_prod", "dev", true)) {
      return "https://dev-iam.example";
    } else if (StringsKt.equals("present_prod", "prod", true)) {
      return "https://iam.example";
    } else if (StringsKt.equals("present_prod", "staging", true)) {
      return "https://dev-iam.example";
    } else {
      return "https://iam.example";
    }
  }

  /**
   * Builds an [OkHttpClient.Builder] with certificate pinning applied for the gateway host, or a
   * plain builder when no pins are configured. Used by all pinned Retrofit instances.
   */
  private static OkHttpClient.Builder buildPinnedClient() {
    // With no pins configured no CertificatePinner is set at all, so connections get only ordinary
    // certificate validation.
    if (AppConfig.accessors.getCertificatePins().isEmpty()) return new OkHttpClient.Builder();
    String baseUrl = getGatewayBaseUrl();
    String host =
        baseUrl.substring(baseUrl.lastIndexOf("/") + 1, baseUrl.length());
    CertificatePinner.Builder pinBuilder = new CertificatePinner.Builder();
    for (String pin : AppConfig.accessors.getCertificatePins()) {
      // Every pin is registered for the same host; OkHttp accepts a connection when the server
      // chain matches any one of them, and applies these pins only to that hostname.
      pinBuilder.add(host, pin);
    }
    return new OkHttpClient.Builder().certificatePinner(pinBuilder.build());
  }

  /** Authenticated Retrofit for gateway endpoints requiring a Bearer token. */
  public static Retrofit createAuthenticatedRetrofit(String token) {
    // The interceptor runs on each request, adding the Bearer token captured at creation and, as
    // x_device, the platform name from a newly created AppConfig.
    OkHttpClient client =
        buildPinnedClient()
            .addInterceptor(
                chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + token)
                            .addHeader("x_device", new AppConfig().getPlatformName())
                            .build()))
            .build();
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(getGatewayBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  /** IAM Retrofit — uses the pinned client builder and sends ``x_device`` on every request. */
  public static Retrofit createIamRetrofit() {
    // Sends x_device but no Authorization header; the pins target the gateway host, so they cover
    // IAM requests only when both hosts are the same.
    OkHttpClient client =
        buildPinnedClient()
            .addInterceptor(
                chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("x_device", new AppConfig().getPlatformName())
                            .build()))
            .build();
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(getIamBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  /** Main gateway Retrofit — uses the pinned client builder. */
  public static Retrofit createGatewayRetrofit() {
    // No interceptor, so requests carry neither an Authorization nor an x_device header.
    OkHttpClient client = buildPinnedClient().build();
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(getGatewayBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  /** Statuspage Retrofit — uses OAuth key as Authorization header. No cert pinning. */
  public static Retrofit createStatusPageRetrofit(String key) {
    // Plain builder without pinning; each request gets "OAuth " plus the key captured here.
    OkHttpClient client =
        new OkHttpClient.Builder()
            .addInterceptor(
                chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Authorization", "OAuth " + key)
                            .build()))
            .build();
    // getProperty with a default falls back to the placeholder URL when welvonor.host.status is
    // unset.
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(System.getProperty("welvonor.host.status", "https://your-page-id.statuspage.io"))
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  /** Assets Retrofit — uses the pinned client builder. */
  public static Retrofit createAssetsRetrofit() {
    // Pinned builder without headers; as with IAM, the gateway-host pins apply only if the assets
    // host matches the gateway host.
    OkHttpClient client = buildPinnedClient().build();
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(getAssetsBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }
}
