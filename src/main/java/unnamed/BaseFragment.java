/*
 * Abstract Fragment base that adds no members; each screen fragment supplies its own behaviour.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{
}
