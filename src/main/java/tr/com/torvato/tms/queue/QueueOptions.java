package tr.com.torvato.tms.queue;

/**
 * Options of a queue.
 */
public class QueueOptions {
}
