package org.videolan.vlc.betav7neon;

/**
 * Exception for LibVLC errors.
 */
public class LibVlcException extends Exception
{
    /**
     * Keep this value fixed so that serialized exceptions still deserialize; changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -1909522348226924189L;

    /**
     * Creates new exception without details.
     */
    public LibVlcException()
    {
        super();
    }

    /**
     * Creates new exception with specified detail message.
     *
     * @param detailMessage detail message
     */
    public LibVlcException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Creates new exception with specified detail message and cause.
     *
     * @param detailMessage detail message
     * @param throwable cause
     */
    public LibVlcException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    /**
     * Creates new exception with specified cause
     * and no detail message.
     *
     * @param throwable cause
     */
    public LibVlcException(Throwable throwable)
    {
        super(throwable);
    }
}
