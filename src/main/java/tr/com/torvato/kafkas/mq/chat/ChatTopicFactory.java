package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.topic.Topic;
import tr.com.torvato.tms.topic.TopicFactory;
import tr.com.torvato.tms.topic.impl.ConcurrentTopic;

/**
 * The main objective of Topic Factory is to provide access to entry point of each topic.
 *
 * @see ConcurrentTopic
 * @see Topic
 */
public class ChatTopicFactory implements TopicFactory {

    @Override
    public Topic createTopic(final String name)  {
        // Each call returns a new topic instance; nothing is cached, so repeated names give
        // distinct topics.
        return new ConcurrentTopic(name);
    }

}
