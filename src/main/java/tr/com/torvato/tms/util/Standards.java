package tr.com.torvato.tms.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Defaults shared by the framework.
 */
public final class Standards {

    /**
     * Charset of every text the framework encodes or decodes.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * No instances; only the constant is used.
     */
    private Standards() {
    }
}
