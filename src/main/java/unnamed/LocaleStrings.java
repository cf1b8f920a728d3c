package unnamed;

/**
 * A class defining a resource manager
 */
public abstract class LocaleStrings
{
    /**
     * Creates the resources for a locale.
     * @param localeCode The locale code; "NL" selects the Dutch strings.
     */
    public static LocaleStrings forLocale(final String localeCode)
    {
        if (localeCode.equals("NL"))
            return new DutchStrings();

        return new StringResources();
    }

    /**
     * Retrieve a resource by its key.
     * @param key The key in the resources for the value required.
     * @return The associated value for the key.
     * @throws DataException
     * If the requested key does not exist in the resources.
     */
    public final Object getString(String key) throws DataException
    {
        if (key == null)
            throw new NullPointerException();

        Object res = lookup(key);
        if (res == null)
            throw new DataException("Resource not found. Key: " + key);

        return res;
    }

    /**
     * Language specific lookup method.
     */
    public abstract Object lookup(String key);
}
