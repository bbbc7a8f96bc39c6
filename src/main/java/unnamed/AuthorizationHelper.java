/*
 * Drives an OpenID Connect sign-in through the AppAuth library in a Custom Tab, then trades codes
 * or refresh tokens for tokens at the token endpoint. Callers first store endpoint data with
 * configureClient or configureEndpoint. authorize then picks the implicit flow when no client id
 * is stored, or the hybrid flow and code exchange when one is. Each flow rebuilds the endpoint
 * URLs from the shared base URL and replaces the single AuthorizationService held in a field.
 * Results come back through PendingIntents to the given activities or through the token callback.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.core.content.ContextCompat;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserDenyList;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.Browsers;
import net.openid.appauth.browser.VersionRange;
import net.openid.appauth.browser.VersionedBrowserMatcher;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AuthorizationHelper
{
    /**
     * Set by configureEndpoint and must be non-null before any flow runs, since both URL builders
     * dereference it; they also rewrite it so it ends in a slash.
     */
    private String baseUrl;
    private String tenant;
    private String scope;
    private String redirectScheme;
    /**
     * A null or empty value sends authorize down the implicit flow.
     */
    private String clientId;
    private String clientSecret;
    /**
     * Replaced each time a flow starts by initAuthService, which disposes the previous instance
     * first.
     */
    private AuthorizationService authService;

    /**
     * Applied first in createAuthService, then replaced in the same builder by the deny-list
     * matcher.
     */
    private final BrowserMatcher browserMatcher = AnyBrowserMatcher.INSTANCE;

    /**
     * Routes on the stored client id alone. With one, the code, verifier and refresh token go to
     * authorizeWithRefresh; without one, they are ignored and the implicit browser flow starts.
     */
    public void authorize(Context context, Class<?> successActivity, Class<?> failureActivity,
                          String code, String codeVerifier, String refreshToken,
                          AuthorizationService.TokenResponseCallback callback)
    {
        if (clientId != null && !clientId.isEmpty())
        {
            authorizeWithRefresh(context, successActivity, failureActivity, code, codeVerifier, refreshToken, callback);
        }
        else
        {
            startAuthorizationRequest(context, successActivity, failureActivity);
        }
    }

    public void startAuthorizationRequest(Context context, Class<?> successActivity, Class<?> failureActivity)
    {
        // The nonce and acr_values are appended to the authorization endpoint itself as a query
        // string, so AppAuth adds its own parameters after them; the token endpoint carries no
        // query.
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(appendQuery(buildAuthorizeUrl(), buildAuthParams())),
                Uri.parse(buildTokenUrl()),
                null
        );

        initAuthService(context);

        // Falls back to a fixed client id for the implicit flow. The response type asks for tokens
        // directly, and the scope is "openid" plus the configured scope, so "api" gives "openid
        // api".
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId != null && !clientId.isEmpty() ? clientId : "native_client_implicit",
                getResponseType(),
                Uri.parse(buildRedirectUri())
        )
                .setScope(buildScope());

        Intent intentSuccess = new Intent(context, successActivity);
        Intent intentFailure = createFailureIntent(context, failureActivity);

        CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.grey120))
                .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.black))
                .build();

        // From Android 12 a PendingIntent needs an explicit mutability flag; mutable lets the
        // library add the authorization response to the intent it fires.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            flags = PendingIntent.FLAG_MUTABLE;
        }

        // setNonce(null) stops the builder adding a nonce of its own beside the one already in the
        // endpoint query. Both PendingIntents use request code 0 but target different activities,
        // so they stay distinct.
        authService.performAuthorizationRequest(
                authRequestBuilder.setNonce(null).build(),
                PendingIntent.getActivity(context, 0, intentSuccess, flags),
                PendingIntent.getActivity(context, 0, intentFailure, flags),
                authService.createCustomTabsIntentBuilder(new Uri[0]).setDefaultColorSchemeParams(colorSchemeParams).build()
        );
    }

    /**
     * Either exchanges an existing code for tokens, or starts the hybrid browser flow that returns
     * a code together with tokens and asks for offline access.
     */
    public void authorizeWithRefresh(Context context, Class<?> successActivity, Class<?> failureActivity,
                                     String code, String codeVerifier, String refreshToken,
                                     AuthorizationService.TokenResponseCallback callback)
    {
        initAuthService(context);

        if (code != null && !code.isEmpty())
        {
            // An empty parameter map still makes appendQuery add "?", so a base of "base" yields
            // "base/connect/authorize?" with no nonce or tenant.
            AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                    Uri.parse(appendQuery(buildAuthorizeUrl(), new HashMap<>())),
                    Uri.parse(buildTokenUrl()),
                    null
            );

            // The AuthState serves only to derive the client authentication used in the token
            // request.
            AuthState authState = new AuthState(serviceConfiguration);
            exchangeCode(code, codeVerifier, refreshToken, callback, serviceConfiguration, authState);
        }
        else
        {
            AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                    Uri.parse(appendQuery(buildAuthorizeUrl(), buildAuthParams())),
                    Uri.parse(buildTokenUrl()),
                    null
            );

            // Unlike the implicit flow, this uses the stored client id as is and adds
            // offline_access to the scope, for example "openid offline_access api".
            AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                    serviceConfiguration,
                    clientId,
                    getHybridResponseType(),
                    Uri.parse(buildRedirectUri())
            )
                    .setScope(buildScopeWithOfflineAccess());

            Intent intentSuccess = new Intent(context, successActivity);
            Intent intentFailure = createFailureIntent(context, failureActivity);

            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.grey120))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.black))
                    .build();

            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                flags = PendingIntent.FLAG_MUTABLE;
            }

            authService.performAuthorizationRequest(
                    authRequestBuilder.setNonce(null).build(),
                    PendingIntent.getActivity(context, 0, intentSuccess, flags),
                    PendingIntent.getActivity(context, 0, intentFailure, flags),
                    authService.createCustomTabsIntentBuilder(new Uri[0]).setDefaultColorSchemeParams(colorSchemeParams).build()
            );
        }
    }

    /**
     * Stores the client credentials, then the endpoint data, replacing any earlier values.
     */
    public void configureClient(String baseUrl, String tenant, String scope, String clientId, String
    clientSecret, String redirectScheme)
    {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        configureEndpoint(baseUrl, tenant, scope, redirectScheme);
    }

    public void configureEndpoint(String baseUrl, String tenant, String scope, String redirectScheme)
    {
        this.baseUrl = baseUrl;
        this.tenant = tenant;
        this.scope = scope;
        this.redirectScheme = redirectScheme;
    }

    /**
     * The field is not cleared, so the same service may be disposed again by a later
     * initAuthService.
     */
    public void disposeAuthService()
    {
        if (authService != null)
        {
            authService.dispose();
        }
    }

    /**
     * The "failed" extra marks the failure route; CLEAR_TOP brings an existing instance of the
     * activity forward and removes the activities above it.
     */
    private Intent createFailureIntent(Context context, Class<?> failureActivity)
    {
        Intent intentFailure = new Intent(context, failureActivity);
        intentFailure.putExtra("failed", true);
        intentFailure.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intentFailure;
    }

    /**
     * Builds the extra query for the authorization endpoint: a fresh random nonce on every call
     * and the tenant as acr_values.
     */
    private Map<String, String> buildAuthParams()
    {
        Map<String, String> authParams = new HashMap<>();

        authParams.put("nonce", generateNonce());
        authParams.put("acr_values", buildAcrValues());

        return authParams;
    }

    private static String generateNonce()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Appends a missing trailing slash and keeps it in the field, then strips Unicode format
     * characters such as zero-width spaces; "base" becomes "base/connect/authorize".
     */
    private String buildAuthorizeUrl()
    {
        baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl.concat("/");
        return String.format(
                "%s%s",
                baseUrl.replaceAll("[\\p{Cf}]", ""),
                "connect/authorize"
        );
    }

    /**
     * Same slash handling as the authorize URL, but format characters are not stripped here.
     */
    private String buildTokenUrl()
    {
        baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl.concat("/");
        return String.format(
                "%s%s",
                baseUrl,
                "connect/token"
        );
    }

    /**
     * Gives the configured scheme with a fixed host and path; the same URI goes into both the
     * authorization and the token requests.
     */
    private String buildRedirectUri()
    {
        return String.format(
                "%s://%s",
                redirectScheme,
                "oauth-callback/unit4ids"
        );
    }

    private String buildScope()
    {
        return "openid" + " " + scope;
    }

    private String buildScopeWithOfflineAccess()
    {
        return "openid offline_access" + " " + scope;
    }

    /**
     * Yields "tenant:" followed by the tenant, so "acme" gives "tenant:acme".
     */
    private String buildAcrValues()
    {
        return String.format(
                "%s:%s",
                "tenant",
                tenant
        );
    }

    private void initAuthService(Context context)
    {
        disposeAuthService();
        authService = createAuthService(context);
    }

    private String getResponseType()
    {
        return "token id_token";
    }

    /**
     * A null map returns the URL unchanged. Otherwise "?" is added and every pair is written as
     * "key=value&" with no encoding, in HashMap order, so {nonce=n} gives "url?nonce=n&".
     */
    private static String appendQuery(String baseUrl, Map<String, String> params)
    {
        StringBuilder sb = new StringBuilder();
        if (params != null)
        {
            Set<String> keys = params.keySet();
            sb.append("?");

            for (String key : keys)
            {
                sb.append(String.format("%s=%s&", key, params.get(key)));
            }
        }

        return baseUrl + sb;
    }

    private AuthorizationService createAuthService(Context context)
    {
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();

        builder.setBrowserMatcher(browserMatcher);
        builder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE);

        // The listed browser package, matched by its signature set on any version, is excluded, so
        // the library opens the sign-in page in another browser.
        BrowserDenyList browserDenyList = new BrowserDenyList(new VersionedBrowserMatcher(
                "com.sec.android.app.sbrowser", Browsers.SBrowser.SIGNATURE_SET, true, VersionRange.ANY_VERSION)
        );

        return new AuthorizationService(
                context,
                builder
                        .setBrowserMatcher(browserDenyList)
                        .build()
        );
    }


    private void exchangeCode(String code, String codeVerifier, String refreshToken,
                              AuthorizationService.TokenResponseCallback callback,
                              AuthorizationServiceConfiguration serviceConfiguration, AuthState authState)
    {
        TokenRequest.Builder builder = new TokenRequest.Builder(serviceConfiguration, clientId);
        String grantType = "authorization_code";

        // A refresh token switches the grant type; the code and verifier are still set on the
        // request.
        if (refreshToken != null && !refreshToken.isEmpty())
        {
            grantType = "refresh_token";
            builder.setRefreshToken(refreshToken);
        }

        ClientAuthentication clientAuthentication;

        try
        {
            // If the client authentication method is unsupported, the method returns and the
            // callback is never called.
            clientAuthentication = authState.getClientAuthentication();
        }
        catch (ClientAuthentication.UnsupportedAuthenticationMethod ex)
        {
            return;
        }

        // The client secret travels as an extra request parameter rather than through the client
        // authentication.
        HashMap<String, String> additionalParameters = new HashMap<String, String>();
        additionalParameters.put("client_secret", clientSecret);

        TokenRequest tokenRequest = builder
                .setGrantType(grantType)
                .setRedirectUri(Uri.parse(buildRedirectUri()))
                .setCodeVerifier(codeVerifier)
                .setAuthorizationCode(code)
                .setAdditionalParameters(additionalParameters)
                .build();

        authService.performTokenRequest(tokenRequest, clientAuthentication, callback);
    }

    private String getHybridResponseType()
    {
        return "code token id_token";
    }
}
