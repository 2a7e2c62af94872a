/*
 * Checked EntitlementException subtype with no behaviour of its own; each of its four constructors
 * hands its arguments to the matching EntitlementException constructor, so the message and cause
 * work as they do there.
 */
package com.hp.ruc.db;

public class DataAccessException extends EntitlementException
{

    private static final long serialVersionUID = 8324939873485743367L;

    public DataAccessException()
    {
        super();
    }

    public DataAccessException( final Throwable inCause )
    {
        super( inCause );
    }

    public DataAccessException( final String inMessage )
    {
        super( inMessage );
    }

    public DataAccessException( final String inMessage, final Throwable inCause )
    {
        super( inMessage, inCause );
    }

}
