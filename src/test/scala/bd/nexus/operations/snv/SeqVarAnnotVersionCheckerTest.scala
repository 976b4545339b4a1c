/*
 * Tests both version checkers through checkVersion on a NirvanaHeader. It returns None when the
 * data version lies within the inclusive bounds, and Some message otherwise.
 */
package bd.nexus.operations.snv

import bd.domainentities.core.NirvanaHeader
import org.junit.Assert._
import org.junit.Test

class SeqVarAnnotVersionCheckerTest {
  private def check(checker: SeqVarAnnotVersionChecker, dataVersion: String) =
    checker.checkVersion(new NirvanaHeader(dataVersion))

  /**
   * Only the third dot-separated number counts: 1.2.3 gives 3 and 9.9.5 gives 5, both inside 3 to
   * 5, whatever the leading parts.
   */
  @Test def nirvanaCheckerReadsTheThirdDottedPart(): Unit = {
    val checker = new NirvanaAnnotVersionChecker(3, 5)
    assertEquals(None, check(checker, "1.2.3"))
    assertEquals(None, check(checker, "9.9.5"))
    assertEquals(Some("Incompatible Nirvana data version. got 2 expected between 3 and 5"), check(checker, "4.4.2"))
    assertEquals(Some("Incompatible Nirvana data version. got 6 expected between 3 and 5"), check(checker, "4.4.6"))
  }

  /**
   * Here the whole string must be one integer, so 1.2.4 fails with the NumberFormatException
   * message appended.
   */
  @Test def ilmConCheckerReadsTheWholeVersion(): Unit = {
    val checker = new IlmConAnnotVersionChecker(4, 4)
    assertEquals(None, check(checker, "4"))
    assertEquals(Some("Incompatible Nirvana data version. got 5 expected 4"), check(checker, "5"))
    assertEquals(Some("Could not parse header version 1.2.4, For input string: \"1.2.4\""), check(checker, "1.2.4"))
  }

  /**
   * A version with only two parts or a non-numeric third part is reported as unparseable, and a
   * null header gets its own message.
   */
  @Test def malformedVersionOrNoHeaderGivesAMessage(): Unit = {
    val checker = new NirvanaAnnotVersionChecker(3, 5)
    assertEquals(Some("Could not parse header version 1.4, Could not obtain data version: 1.4"), check(checker, "1.4"))
    assertEquals(Some("Could not parse header version 1.2.x, Could not obtain data version: 1.2.x"), check(checker, "1.2.x"))
    assertEquals(Some("Could not check nirvana version. Header does not exist."), checker.checkVersion(null))
  }
}
