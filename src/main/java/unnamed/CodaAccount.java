package unnamed;

import androidx.annotation.NonNull;

import com.pelbefen.account.Account;
import com.pelbefen.account.AccountConfig;

/**
 * The authenticator service of the Coda account type.
 */
public class CodaAccount extends Account
{
    @NonNull
    @Override
    protected AccountConfig createAccountConfig()
    {
        return new CodaAccountType();
    }
}
