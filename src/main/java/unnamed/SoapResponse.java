package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaf elements of a SOAP body: element name (without prefix) to its text values, in document order.
 */
public class SoapResponse
{
    private final Map<String, List<String>> values = new HashMap<>();

    public void add(String name, String value)
    {
        List<String> list = values.get(name);
        if (list == null)
        {
            list = new ArrayList<>();
            values.put(name, list);
        }
        list.add(value);
    }

    public String get(String name)
    {
        List<String> list = values.get(name);
        return list == null ? null : list.get(0);
    }

    public List<String> getAll(String name)
    {
        List<String> list = values.get(name);
        return list == null ? Collections.<String>emptyList() : list;
    }
}
