package unnamed;

/**
 * An error status answered by the server, with its message.
 */
public final class AppException extends Exception
{
    public AppException(String message, int code)
    {
	super(message);
	this.message = message;
	this.code = code;
    }


    public final String message;
    public final int code;
}
