package bd.domainentities.core

/**
 * The header of an annotation's output; dataVersion is read by the version checkers.
 */
class NirvanaHeader(val dataVersion: String)
