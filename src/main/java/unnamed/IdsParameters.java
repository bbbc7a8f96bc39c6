/*
 * Sign-in server address, tenant and scope that the session renewal reads.
 */
package unnamed;

public class IdsParameters
{
    public String url;
    public String tenant;
    public String scope;
}
