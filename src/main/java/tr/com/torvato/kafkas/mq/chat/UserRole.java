package tr.com.torvato.kafkas.mq.chat;

/**
 * Immutable role of a chat user: a priority and a name.
 */
public class UserRole
{
    /**
     * Nothing checks either value, so the name may be null and the priority any int.
     */
    private final int priority;
    private final String name;

    public UserRole(int priority, String name)
    {
        this.priority = priority;
        this.name = name;
    }

    public int getPriority()
    {
        return priority;
    }

    public String getName()
    {
        return name;
    }
}
