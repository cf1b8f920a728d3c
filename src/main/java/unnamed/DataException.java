package unnamed;

/**
 * Thrown when a resource key is unknown.
 */
public final class DataException extends Exception
{
    public DataException(String message)
    {
	super(message);
    }
}
