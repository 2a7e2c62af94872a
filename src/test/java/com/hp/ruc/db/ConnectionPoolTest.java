/*
 * Tests of the connection pool against an in-memory database: closing a handed-out connection puts
 * its real connection back for reuse, a connection whose call failed is not reused, and a URL no
 * driver accepts surfaces as DatabaseDownException.
 */
package com.hp.ruc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class ConnectionPoolTest
{
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so reused and newly
   * opened connections reach the same database.
   */
  private final ConnectionPool pool = new ConnectionPool( "jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1", "sa", "" );

  /**
   * Asks the database for the session id of the real connection behind a handle, which tells
   * whether two handles share one real connection.
   */
  private static String sessionId( final Connection conn ) throws SQLException
  {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery( "select session_id()" ))
    {
      rs.next();
      return rs.getString( 1 );
    }
  }

  @Test
  public void closedConnectionGoesBackToThePool() throws Exception
  {
    final Connection first = this.pool.getConnection();
    final String session = sessionId( first );
    first.close();
    try
    {
      // The closed wrapper must refuse further use even though its real connection stays open in
      // the pool.
      first.createStatement();
      fail();
    }
    catch (final SQLException ex)
    {
      assertEquals( "Pooled connection is closed", ex.getMessage() );
    }
    final Connection second = this.pool.getConnection();
    // Same session id: wrapperClosed put the real connection back and getConnection took it off
    // the idle list.
    assertEquals( session, sessionId( second ) );
    second.close();
  }

  @Test
  public void connectionWhoseCallFailedIsNotReused() throws Exception
  {
    final Connection conn = this.pool.getConnection();
    final String session = sessionId( conn );
    try
    {
      // After this failed call the real connection is expected to be closed, so wrapperClosed
      // finds it closed and drops it, and the next getConnection opens a new session.
      conn.prepareStatement( "select * from no_such_table" );
      fail();
    }
    catch (final SQLException expected)
    {
    }
    conn.close();
    final Connection next = this.pool.getConnection();
    assertNotEquals( session, sessionId( next ) );
    next.close();
  }

  @Test
  public void urlWithoutDriverGivesDatabaseDown()
  {
    try
    {
      // DriverManager finds no driver for this URL and throws SQLException, which getConnection
      // must pass on as the cause.
      new ConnectionPool( "jdbc:no-such-driver:db", "sa", "" ).getConnection();
      fail();
    }
    catch (final DatabaseDownException ex)
    {
      assertTrue( ex.getCause() instanceof SQLException );
    }
  }
}
