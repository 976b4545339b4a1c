/*
 * Tests VariantFilterOperation's freqFilters, checkVersion and its catalogue of filter names.
 * Variants are built with Gson from small JSON snippets whose frequencies are fractions.
 * Thresholds are percentages keyed by descriptive filter names, and freqFilters returns true to
 * keep a variant. The operation helper sets nothing but frequency thresholds, so each test
 * isolates one rule.
 */
package bd.nexus.operations.snv

import bd.dbentities.io.iae.gson.IAEVariant
import bd.domainentities.core.NirvanaHeader
import com.google.gson.Gson
import org.junit.Assert._
import org.junit.Test

class VariantFilterOperationTest {
  import VariantFilterOperation._

  private val oneKgAll = "1000 Genomes Project allele frequency [in %] for all populations higher than"
  private val gnomadAll = "GnomAD allele frequency [in %] for all populations higher than"
  /**
   * A Genome-specific name that the legacy list lacks, used to test overriding gnomadAll.
   */
  private val gnomadGenomeAll = "GnomAD Genome allele frequency [in %] for all populations higher than"

  private def variant(json: String) = new Gson().fromJson(json, classOf[IAEVariant])

  /**
   * Every other setting is None, so only the given thresholds apply and no version is checked.
   */
  private def operation(thresholds: (String, Option[Double])*) =
    VariantFilterOperation(None, None, None, None, None, thresholds.toMap, None)

  @Test def keepsVariantsWithinThePercentThresholds(): Unit = {
    val op = VariantFilterOperation(Some(1.0), Some(30.0), Some(10), Some(true), Some(true),
      Map(oneKgAll -> Some(5.0), "GnomAD Exome allele frequency [in %] for the Finnish population higher than" -> Some(2.0)),
      Some(new NirvanaAnnotVersionChecker(3, 5)))
    // 0.05 equals the 5 % limit and 0.02 the 2 % Finnish limit, so equality keeps the variant; the
    // African 0.5 has no threshold and is ignored.
    assertTrue(op.freqFilters(variant("""{"oneKg": {"all": 0.05}, "gnomadExome": {"fin": 0.02, "afr": 0.5}}""")))
    // 0.06 exceeds 5 %, and below 0.021 exceeds 2 %, so both variants are removed.
    assertFalse(op.freqFilters(variant("""{"oneKg": {"all": 0.06}}""")))
    assertFalse(op.freqFilters(variant("""{"gnomadExome": {"fin": 0.021}}""")))
    assertEquals(Some("Incompatible Nirvana data version. got 6 expected between 3 and 5"), op.checkVersion(new NirvanaHeader("1.2.6")))
    // Without a checker, any header passes.
    assertEquals(None, operation().checkVersion(new NirvanaHeader("1.2.6")))
  }

  @Test def filterNamesCatalogue(): Unit = {
    // The legacy list starts with the quality, read depth and GAF names, then the 26 legacy
    // frequency names in order; allFilterNames holds 44.
    assertEquals(Seq(qcParam, readDepthParam, gafParam), legacyFilterNames.take(3))
    assertEquals(legacyFreqFilterNames.toSeq, legacyFilterNames.drop(3))
    assertEquals(26, legacyFreqFilterNames.size)
    assertEquals(44, allFilterNames.size)
    assertTrue(allFilterNames.contains(gnomadGenomeAll))
    assertFalse(legacyFreqFilterNames.contains(gnomadGenomeAll))
  }

  /**
   * For each name, a variant frequent only in that name's source must be removed, one frequent in
   * every other source kept, and a None threshold must disable the name.
   */
  @Test def everyNameIsCheckedAgainstItsOwnSource(): Unit = {
    val sources = Seq("1000 Genomes" -> "oneKg", "Exome Sequencing" -> "evs", "ExAC" -> "exac",
      "GnomAD Exome" -> "gnomadExome", "GnomAD" -> "gnomad")
    def frequent(source: String) =
      // Every population at 0.5, i.e. 50 %, so any 1 % threshold is exceeded.
      s""""$source": {${Seq("all", "afr", "amr", "asj", "eas", "eur", "fin", "nfe", "sas", "oth").map(p => s""""$p": 0.5""").mkString(",")}}"""
    for (name <- allFilterNames) {
      // GnomAD Exome precedes plain GnomAD because find takes the first match and GnomAD also
      // prefixes the Exome names.
      val source = sources.find(s => name.startsWith(s._1)).get._2
      assertFalse(name, operation(name -> Some(1.0)).freqFilters(variant(s"{${frequent(source)}}")))
      assertTrue(name, operation(name -> Some(1.0)).freqFilters(variant(s"{${sources.map(_._2).filter(_ != source).map(frequent).mkString(",")}}")))
      assertTrue(name, operation(name -> None).freqFilters(variant(s"{${frequent(source)}}")))
    }
  }

  /**
   * GAF applies only when the global minor allele is the alt: 0.02 above 1 % removes, 0.01 keeps,
   * and a different minor allele keeps despite 0.02.
   */
  @Test def gafOnlyWhenTheGlobalMinorAlleleIsTheAlt(): Unit = {
    val op = VariantFilterOperation(Some(1.0), None, None, None, None, Map(), None)
    assertFalse(op.freqFilters(variant("""{"altAllele": "T", "globalMinorAllele": "T", "globalMinorAlleleFrequency": 0.02}""")))
    assertTrue(op.freqFilters(variant("""{"altAllele": "T", "globalMinorAllele": "T", "globalMinorAlleleFrequency": 0.01}""")))
    assertTrue(op.freqFilters(variant("""{"altAllele": "T", "globalMinorAllele": "C", "globalMinorAlleleFrequency": 0.02}""")))
  }

  /**
   * The Genome threshold of 5 % replaces the plain 1 %: 0.03 is kept though above 1 %, while 0.06
   * is removed.
   */
  @Test def gnomadGenomeThresholdOverridesThePlainOne(): Unit = {
    val op = operation(gnomadAll -> Some(1.0), gnomadGenomeAll -> Some(5.0))
    assertTrue(op.freqFilters(variant("""{"gnomad": {"all": 0.03}}""")))
    assertFalse(op.freqFilters(variant("""{"gnomad": {"all": 0.06}}""")))
  }

  /**
   * The 1000 Genomes frequency of 0.5 always exceeds 1 %, so the variant survives only through a
   * ClinVar override.
   */
  @Test def clinVarOverridesKeepAlleleSpecificEntriesWhenEnabled(): Unit = {
    def kept(pathogenic: Option[Boolean], drugResponse: Option[Boolean], clinvar: String) =
      VariantFilterOperation(None, None, None, pathogenic, drugResponse, Map(oneKgAll -> Some(1.0)), None)
        .freqFilters(variant(s"""{"oneKg": {"all": 0.5}, "clinvar": [$clinvar]}"""))
    val likelyPathogenic = """{"isAlleleSpecific": true, "significance": ["benign", "Likely pathogenic"]}"""
    val drugResponse = """{"isAlleleSpecific": true, "significance": ["drug_response"]}"""
    // A likely-pathogenic label among others suffices for the pathogenic override; drug_response
    // needs its own flag.
    assertTrue(kept(Some(true), None, likelyPathogenic))
    assertTrue(kept(None, Some(true), drugResponse))
    assertFalse(kept(Some(true), None, drugResponse))
    // Flags set to false disable both overrides.
    assertFalse(kept(Some(false), Some(false), likelyPathogenic))
    // An entry that is not allele-specific, or lacks the flag, does not rescue the variant.
    assertFalse(kept(Some(true), None, """{"isAlleleSpecific": false, "significance": ["pathogenic"]}"""))
    assertFalse(kept(Some(true), None, """{"significance": ["pathogenic"]}"""))
  }
}
