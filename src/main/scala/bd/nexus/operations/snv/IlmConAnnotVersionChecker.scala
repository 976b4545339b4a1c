/*
 * Uses the whole data version string as the version number, so any non-numeric string throws.
 */
package bd.nexus.operations.snv

import bd.domainentities.core.NirvanaHeader

class IlmConAnnotVersionChecker(minVer: Int, maxVer: Int) extends SeqVarAnnotVersionChecker(minVer, maxVer) {
  override def getVersionNum(header: NirvanaHeader): Int = header.dataVersion.toInt
}
