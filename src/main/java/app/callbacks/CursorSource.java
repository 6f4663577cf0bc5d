/*
 * An empty class that implements the SqlDatabase interface and adds no members.
 */
package app.callbacks;

import db.SqlDatabase;

public final class CursorSource implements SqlDatabase {
}
