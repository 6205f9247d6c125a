package tr.com.torvato.tms.session;

/**
 * A member of a chat, with its role.
 */
public interface Member {

    /**
     * Typed as Object, so callers must know the concrete role type to use it.
     */
    Object getRole();
}
