/*
 * Immutable id and text pair; setTitles stores the text under its id.
 */
package unnamed;

public class Title
{
    public final String id;
    public final String text;

    public Title(String id, String text)
    {
        this.id = id;
        this.text = text;
    }
}
