/*
 * Immutable holder of a username, a password and a third token returned by auth(); it supplies the
 * ConnectionCredential values.
 */
package tr.com.torvato.kafkas.mq.chat;

import tr.com.torvato.tms.connection.ConnectionCredential;

public class Credential implements ConnectionCredential
{
    private final String username;
    private final String password;
    private final String oauth;

    /**
     * Leaves all three values null.
     */
    private Credential()
    {
        this.username = null;
        this.password = null;
        this.oauth = null;
    }

    public Credential(String username, String password, String oauth)
    {
        this.username = username;
        this.password = password;
        this.oauth = oauth;
    }

    @Override
    public String username()
    {
        return this.username;
    }

    @Override
    public String password()
    {
        return this.password;
    }

    public String auth()
    {
        return this.oauth;
    }
}
