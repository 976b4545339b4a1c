/*
 * An exception carrying only a message, passed straight to Exception.
 */
package legacy.bd.util

class CompletionException(message: String) extends Exception(message)
