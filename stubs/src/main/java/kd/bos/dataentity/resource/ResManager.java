// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.resource.ResManager: returns the given text (no
// translations), formatted with its args when given ({0}-style with MessageFormat, %s-style with String.format).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;
import java.util.IllegalFormatException;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.matches("(?s).*\\{\\d+}.*")) {
            return MessageFormat.format(text.replace("'", "''"), args);
        }
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
