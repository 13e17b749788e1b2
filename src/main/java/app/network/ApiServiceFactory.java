package app.network;

import H3.f_2;

import app.support.AppConfig;

import h4.u_2;

import i4.a_2;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/** Creates Retrofit instances based on the build flavor. */
public final class ApiServiceFactory {

  public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

  private ApiServiceFactory() {}

  private String getGatewayBaseUrl() {
    // Checks run in the order dev, prod, staging; any other flavor falls back to the production
    // gateway.
    if (f_2.z("present_prod", "dev", true)) {
      return "https://dev-gw.example";
    } else if (f_2.z("present_prod", "prod", true)) {
      return "https://prodgw.example";
    } else if (f_2.z("present_prod", "staging", true)) {
      return "https://staging-gw.example";
    } else {
      return "https://prodgw.example";
    }
  }

  private String getAssetsBaseUrl() {
    if (f_2.z("present_prod", "dev", true)) {
      return "https://dev-assets.example";
    } else if (f_2.z("present_prod", "prod", true)) {
      return "https://assets.example";
    } else if (f_2.z("present_prod", "staging", true)) {
      // Staging shares the dev assets host.
      return "https://dev-assets.example";
    } else {
      return "https://assets.example";
    }
  }

  public String getIamBaseUrl() {
    if (f_2.z("present_prod", "dev", true)) {
      return "https://dev-iam.example";
    } else if (f_2.z("present_prod", "prod", true)) {
      return "https://iam.example";
    } else if (f_2.z("present_prod", "staging", true)) {
      // Staging shares the dev IAM host.
      return "https://dev-iam.example";
    } else {
      return "https://iam.example";
    }
  }

  /**
   * Builds an [OkHttpClient.Builder] with certificate pinning applied for the gateway host, or a
   * plain builder when no pins are configured. Used by all pinned Retrofit instances.
   */
  private OkHttpClient.Builder buildPinnedClient() {
    // With no pins configured, no CertificatePinner is set and only ordinary TLS validation
    // applies.
    if (AppConfig.accessors.getCertificatePins().isEmpty()) return new OkHttpClient.Builder();
    String baseUrl = getGatewayBaseUrl();
    // CertificatePinner patterns are host names, not URLs, so the part up to the found slash is
    // dropped before pins are added.
    String host =
        baseUrl.substring(f_2.P(baseUrl, "/", 0, false, 6, null) + 1, baseUrl.length());
    CertificatePinner.Builder pinBuilder = new CertificatePinner.Builder();
    // Pins bind only to the gateway host; IAM and assets requests never match that host, so OkHttp
    // does not check pins for them.
    for (String pin : AppConfig.accessors.getCertificatePins()) {
      pinBuilder.add(host, pin);
    }
    return new OkHttpClient.Builder().certificatePinner(pinBuilder.build());
  }

  /** Authenticated Retrofit for gateway endpoints requiring a Bearer token. */
  public u_2 createAuthenticatedRetrofit(String token) {
    // The token is fixed when this client is built; a new token needs a new Retrofit instance.
    OkHttpClient client =
        buildPinnedClient()
            .a(
                chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .a("Authorization", "Bearer " + token)
                            .a("x_device", new AppConfig().getPlatformName())
                            .build()))
            .build();
    return new u_2.b_2()
        .f(client)
        .b(getGatewayBaseUrl())
        .a(a_2.f())
        .d();
  }

  /** IAM Retrofit — uses the pinned client builder and sends ``x_device`` on every request. */
  public u_2 createIamRetrofit() {
    // Sends x_device on every request but never an Authorization header.
    OkHttpClient client =
        buildPinnedClient()
            .a(
                chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .a("x_device", new AppConfig().getPlatformName())
                            .build()))
            .build();
    return new u_2.b_2()
        .f(client)
        .b(getIamBaseUrl())
        .a(a_2.f())
        .d();
  }

  /** Main gateway Retrofit — uses the pinned client builder. */
  public u_2 createGatewayRetrofit() {
    // Requests from this client get no Authorization or x_device header here.
    OkHttpClient client = buildPinnedClient().build();
    return new u_2.b_2()
        .f(client)
        .b(getGatewayBaseUrl())
        .a(a_2.f())
        .d();
  }

  /** Statuspage Retrofit — uses OAuth key as Authorization header. No cert pinning. */
  public u_2 createStatusPageRetrofit(String key) {
    // This client has no pins and no x_device header; the key is sent after the "OAuth " prefix.
    OkHttpClient client =
        new OkHttpClient.Builder()
            .a(
                chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .a("Authorization", "OAuth " + key)
                            .build()))
            .build();
    return new u_2.b_2()
        .f(client)
        .b("https://your-page-id.statuspage.io")
        .a(a_2.f())
        .d();
  }

  /** Assets Retrofit — uses the pinned client builder. */
  public u_2 createAssetsRetrofit() {
    // Requests from this client get no Authorization or x_device header here.
    OkHttpClient client = buildPinnedClient().build();
    return new u_2.b_2()
        .f(client)
        .b(getAssetsBaseUrl())
        .a(a_2.f())
        .d();
  }
}
