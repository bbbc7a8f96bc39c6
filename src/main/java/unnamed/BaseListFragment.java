/*
 * Abstract ListFragment base that adds no members; each list screen supplies its own behaviour.
 */
package unnamed;

import androidx.fragment.app.ListFragment;

public abstract class BaseListFragment extends ListFragment
{
}
