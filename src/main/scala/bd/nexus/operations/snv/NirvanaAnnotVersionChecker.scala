package bd.nexus.operations.snv

import bd.domainentities.core.NirvanaHeader
import legacy.bd.util.CompletionException

class NirvanaAnnotVersionChecker(minVer: Int, maxVer: Int) extends SeqVarAnnotVersionChecker(minVer, maxVer) {
  def getVersionNum(header: NirvanaHeader): Int = {
    try {
      // Takes the third dot-separated part of the data version, e.g. "a.b.12" gives 12.
      header.dataVersion.split("""\.""")(2).toInt
    } catch {
      // Fewer than three parts and a non-numeric third part both end up here.
      case _: ArrayIndexOutOfBoundsException | _: NumberFormatException => {
        throw new CompletionException("Could not obtain data version: " + header.dataVersion)
      }
    }
  }
}
