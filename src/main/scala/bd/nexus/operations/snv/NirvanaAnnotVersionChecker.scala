package bd.nexus.operations.snv

import bd.domainentities.core.NirvanaHeader
import legacy.bd.util.CompletionException

class NirvanaAnnotVersionChecker(minVer: Int, maxVer: Int) extends SeqVarAnnotVersionChecker(minVer, maxVer) {
  def getVersionNum(header: NirvanaHeader): Int = {
    try {
      // the third dot-separated part of the data version holds the version number
      val vepCacheSA = header.dataVersion.split( """\.""")
      // Takes the third dot-separated part, e.g. "a.b.12" gives 12.
      vepCacheSA(2).toInt
    } catch {
      // Fewer than three parts and a non-numeric third part both end up here.
      case _: ArrayIndexOutOfBoundsException | _: NumberFormatException => {
        throw new CompletionException("Could not obtain data version: " + header.dataVersion)
      }
    }
  }
}
