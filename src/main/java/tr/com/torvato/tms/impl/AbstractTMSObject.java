package tr.com.torvato.tms.impl;

/**
 * Common base of the framework's value objects.
 */
public abstract class AbstractTMSObject {
}
