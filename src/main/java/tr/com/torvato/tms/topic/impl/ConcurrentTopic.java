package tr.com.torvato.tms.topic.impl;

import tr.com.torvato.tms.topic.Topic;

/**
 * A topic known by its name.
 */
public class ConcurrentTopic implements Topic {

    private final String name;

    public ConcurrentTopic(final String name) {
        // Kept as given; null is accepted.
        this.name = name;
    }
}
