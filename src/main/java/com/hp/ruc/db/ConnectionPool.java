package com.hp.ruc.db;

import java.util.LinkedList;

/**
 * Pool of database connections. A caller gets a pooled connection with
 * getConnection() and gives it back by closing it; a real connection whose use
 * failed is closed instead of going back to the pool.
 */
public class ConnectionPool
{

  private final String url;
  private final String user;
  private final String password;

  /** The real connections that are not handed out. */
  private final LinkedList idleConnections = new LinkedList();


  /**
   * Creates a pool for the given database.
   *
   * @param url
   *            the JDBC URL of the database.
   * @param user
   *            the database user.
   * @param password
   *            the user's password.
   */
  public ConnectionPool( final String url, final String user, final String password )
  {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  /**
   * Hands out an idle connection of the pool, or a new one.
   *
   * @return the pooled connection; closing it gives it back to the pool.
   * @throws DatabaseDownException
   *             if no connection can be opened.
   */
  public java.sql.Connection getConnection() throws DatabaseDownException
  {
    java.sql.Connection realConn = null;
    synchronized (this.idleConnections)
    {
      if (!this.idleConnections.isEmpty())
      {
        realConn = (java.sql.Connection) this.idleConnections.removeFirst();
      }
    }
    if (realConn == null)
    {
      try
      {
        realConn = java.sql.DriverManager.getConnection( this.url, this.user, this.password );
      }
      catch (final java.sql.SQLException ex)
      {
        throw new DatabaseDownException( ex );
      }
    }
    return new ConnectionWrapper( realConn, this );
  }

  /**
   * Called by a ConnectionWrapper when it is closed: the real connection goes
   * back among the idle ones, unless it is closed.
   *
   * @param realConn
   *            the real connection of the closed wrapper.
   */
  void wrapperClosed( final java.sql.Connection realConn )
  {
    try
    {
      if (realConn.isClosed())
      {
        return;
      }
    }
    catch (final java.sql.SQLException ex)
    {
      return;
    }
    synchronized (this.idleConnections)
    {
      this.idleConnections.add( realConn );
    }
  }
}
