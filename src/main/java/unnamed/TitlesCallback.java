/*
 * Receives the fetched titles in order to store them.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface TitlesCallback
{
    void setTitles(Context context, List<Title> titles);
}
