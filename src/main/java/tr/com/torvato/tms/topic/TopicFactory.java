package tr.com.torvato.tms.topic;

/**
 * Creates topics by name.
 */
public interface TopicFactory {

    /**
     * Nothing here says whether equal names give the same topic.
     */
    Topic createTopic(String name);
}
