/*
 * Immutable chat member record of role, full name, username, email and password, created from a
 * Builder, a Properties object or direct arguments. The Properties constructor and toProperties
 * share the key constants, so a user can be written out and read back. Null fields are left out of
 * the output. getCredential repackages the stored username and password as a Credential for
 * connecting.
 */
package tr.com.torvato.kafkas.mq.chat;

import java.util.Properties;

import tr.com.torvato.tms.impl.AbstractTMSObject;
import tr.com.torvato.tms.logging.Assert;
import tr.com.torvato.tms.session.Member;
import tr.com.torvato.tms.util.UnmodifiableProperties;

public class User extends AbstractTMSObject implements Member
{
    /**
     * These keys are shared by the Properties constructor and toProperties.
     */
    public static final String PROPERTIES_USERNAME_KEY = "username";
    public static final String PROPERTIES_PASSWORD_KEY = "password";
    public static final String PROPERTIES_FULLNAME_KEY = "fullname";
    public static final String PROPERTIES_EMAIL_KEY = "email";
    public static final String PROPERTIES_ROLE_PRIORITY_KEY = "role_priority";
    public static final String PROPERTIES_ROLE_NAME_KEY = "role_name";
    private final UserRole role;
    private final String fname;
    private final String uname;
    private final String email;
    private final String upass;

    /**
     * Leaves every field null.
     */
    private User()
    {
        this.role = null;
        this.fname = null;
        this.uname = null;
        this.email = null;
        this.upass = null;
    }

    public User(Builder b)
    {
        this(b.role, b.fname, b.uname, b.email, b.upass);
    }

    public User(Properties properties)
    {
        // Any key that is absent leaves its field null.
        Assert.requireNotNull(properties);
        this.uname = properties.getProperty(PROPERTIES_USERNAME_KEY);
        this.upass = properties.getProperty(PROPERTIES_PASSWORD_KEY);
        this.fname = properties.getProperty(PROPERTIES_FULLNAME_KEY);
        this.email = properties.getProperty(PROPERTIES_EMAIL_KEY);
        String rolePriority = properties.getProperty(PROPERTIES_ROLE_PRIORITY_KEY);
        String roleName = properties.getProperty(PROPERTIES_ROLE_NAME_KEY);
        // A role is made when either role key is present, so the role may have a null name; with
        // neither key present the role is null.
        if (rolePriority != null || roleName != null)
        {
            // priority used when only a role name is given
            int p = 3;
            if (rolePriority != null)
            {
                // Throws NumberFormatException if the value is not a decimal integer; for example
                // "2" gives priority 2, while an entry with only a role name keeps priority 3.
                p = Integer.parseInt(rolePriority);
            }
            this.role = new UserRole(p, roleName);
        }
        else
        {
            this.role = null;
        }
    }

    public User(UserRole role, String fname, String uname, String email, String upass)
    {
        this.role = role;
        this.fname = fname;
        this.uname = uname;
        this.email = email;
        this.upass = upass;
    }

    /**
     * Writes only non-null values, so a user with only a username yields one entry; a role read
     * from a name-only entry comes back with role_priority 3 added.
     */
    public Properties toProperties()
    {
        Properties properties = new Properties();
        if (this.uname != null)
        {
            properties.setProperty(PROPERTIES_USERNAME_KEY, this.uname);
        }
        if (this.upass != null)
        {
            properties.setProperty(PROPERTIES_PASSWORD_KEY, this.upass);
        }
        if (this.email != null)
        {
            properties.setProperty(PROPERTIES_EMAIL_KEY, this.email);
        }
        if (this.fname != null)
        {
            properties.setProperty(PROPERTIES_FULLNAME_KEY, this.fname);
        }
        if (this.role != null)
        {
            if (this.role.getName() != null)
            {
                properties.setProperty(PROPERTIES_ROLE_NAME_KEY, this.role.getName());
            }
            // A role priority of -1 is not written.
            if (role.getPriority() != -1)
            {
                properties.setProperty(PROPERTIES_ROLE_PRIORITY_KEY, String.valueOf(this.role.getPriority()));
            }
        }
        return new UnmodifiableProperties(properties);
    }

    public Credential getCredential()
    {
        return new Credential(this.uname, this.upass, this.upass);
    }

    @Override
    public UserRole getRole()
    {
        return role;
    }

    public String getFullname()
    {
        return fname;
    }

    public String getUsername()
    {
        return uname;
    }

    public String getEmail()
    {
        return email;
    }

    public String getPasscode()
    {
        return upass;
    }

    /**
     * Mutable collector for the five fields; build can be called more than once, and any field
     * left unset becomes null in the User.
     */
    public static class Builder
    {
        private UserRole role;
        private String fname;
        private String uname;
        private String email;
        private String upass;

        public User build()
        {
            return new User(this);
        }

        public Builder setRole(UserRole role)
        {
            this.role = role;
            return this;
        }

        public Builder setFname(String fname)
        {
            this.fname = fname;
            return this;
        }

        public Builder setUname(String uname)
        {
            this.uname = uname;
            return this;
        }

        public Builder setEmail(String email)
        {
            this.email = email;
            return this;
        }

        public Builder setUpass(String upass)
        {
            this.upass = upass;
            return this;
        }
    }
}
