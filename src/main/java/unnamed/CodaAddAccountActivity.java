/*
 * Add-account screen whose only specialisation is supplying a new CodaAccountType as its
 * configuration.
 */
package unnamed;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.account.AddAccountActivity;

public class CodaAddAccountActivity extends AddAccountActivity
{
    @Override
    protected AccountConfig createAccountConfig()
    {
        return new CodaAccountType();
    }
}
