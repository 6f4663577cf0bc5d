/*
 * An empty class that implements the SqlStatement interface and adds no members.
 */
package app.callbacks;

import db.SqlStatement;

public final class SurfaceCallbackHolder implements SqlStatement {
}
