package unnamed;

/**
 * Options of the login screen; the Tasks app uses the defaults.
 */
public class LoginConfig
{
}
