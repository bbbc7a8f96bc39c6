package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The trust settings that the server's about response carries.
 */
public class PinConfig
{
    public boolean hostCheckDisabled;
    public boolean localHostsTrusted;
    public List<String> trustedHosts = new ArrayList<>();
}
