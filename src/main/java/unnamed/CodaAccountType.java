/*
 * Account configuration that names CodaAddAccountActivity as the screen for adding accounts of one
 * type. The string passed to the superclass and the one getAccountType returns are the same
 * literal.
 */
package unnamed;

import com.pelbefen.account.AccountConfig;
import com.pelbefen.account.AddAccountActivity;

public class CodaAccountType extends AccountConfig
{
    public CodaAccountType()
    {
        super("com.pelbefen.tasks.coda");
    }

    @Override
    public Class<? extends AddAccountActivity> getActivityClass()
    {
        return CodaAddAccountActivity.class;
    }

    @Override
    public String getAccountType()
    {
        return "com.pelbefen.tasks.coda";
    }
}
