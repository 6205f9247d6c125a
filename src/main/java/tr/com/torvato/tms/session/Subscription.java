package tr.com.torvato.tms.session;

/**
 * A subscription to the destination that its name gives.
 */
public class Subscription {

    private final String name;

    public Subscription(final String name) {
        // Kept as given; nothing checks it for null or empty.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
