package filenet.pe.rest;

/**
 * An error answered with a given HTTP status; its message is the body's "msg".
 */
public class HTTPException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final int status;

	public HTTPException(int status, String message)
	{
		super(message);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
