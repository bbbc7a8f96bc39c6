/*
 * Client id and secret that the session renewal hands to the authorization client.
 */
package unnamed;

public class HybridFlowSettings
{
    public String clientId;
    public String clientSecret;
}
