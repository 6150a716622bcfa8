// Stands in for the host platform's local metadata: XML by number, in memory.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

public class MetadataDao {
    private static final Map<String, String> XML = new HashMap<>();

    public static String loadXml(String number) {
        return XML.get(number);
    }

    public static void saveXml(String number, String xml) {
        XML.put(number, xml);
    }
}
