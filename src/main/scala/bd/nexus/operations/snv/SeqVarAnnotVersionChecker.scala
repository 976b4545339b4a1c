/*
 * Reports whether a header's version number lies in the inclusive range minVer to maxVer,
 * returning an error message, or None when it fits. Subclasses decide how the number is read from
 * the header.
 */
package bd.nexus.operations.snv

import bd.domainentities.core.NirvanaHeader

abstract class SeqVarAnnotVersionChecker(val minVer: Int, val maxVer: Int) {
  def checkVersion(header: NirvanaHeader): Option[String] = {
    if (header == null) {
      Some("Could not check nirvana version. Header does not exist.")
    } else {
      try {
        val verNum = getVersionNum(header)

        if (verNum < minVer || verNum > maxVer) {
          Some(s"Incompatible Nirvana data version. got ${verNum}$expectedStr")
        } else None
      } catch {
        // A subclass that fails to read the number ends up here, so callers get a message rather
        // than an exception.
        case e: Exception => Some(s"Could not parse header version ${header.dataVersion}, ${e.getMessage}")
      }
    }
  }

  /**
   * With 3 and 5 this gives " expected between 3 and 5", and with 4 and 4 it gives " expected 4".
   */
  private def expectedStr: String = if (minVer != maxVer) " expected between " + minVer + " and " + maxVer else " expected " + maxVer

  def getVersionNum(header: NirvanaHeader): Int
}
