/*
 * Turns filter settings, keyed by their display text, into per-field frequency thresholds and
 * applies them to annotated variants. The companion's apply looks up each supplied display name in
 * the name-to-field tables and builds a VariantFilterOperation from the matches. freqFilters then
 * decides for one variant whether it is kept. A variant is kept when a requested ClinVar exemption
 * applies, or when it meets every defined threshold for a field its annotation also carries, each
 * threshold being divided by 100 before the comparison. checkVersion separately passes an
 * annotation header to an optional version checker.
 */
package bd.nexus.operations.snv

import bd.domainentities.core.NirvanaHeader

import scala.collection.immutable.ListMap
import bd.dbentities.io.iae.gson._
import collection.JavaConverters._

// helper object
object VariantFilterOperation {

  /**
   * A None argument leaves that filter off. allGroupedFiltersAsStringKey maps display names to
   * thresholds in percent. Names found in none of the tables are ignored, and a table name the map
   * lacks produces no entry, so no check for that field.
   */
  def apply(gaf: Option[Double], quality: Option[Double], readDepth : Option[Int],
            clinvarPathogenic: Option[Boolean], clinvarDrugResponse: Option[Boolean],
            allGroupedFiltersAsStringKey: Map[String, Option[Double]], verCheck: Option[SeqVarAnnotVersionChecker]) = {
    val oneKgFreqs = extractFilterParams(oneKgFilters, allGroupedFiltersAsStringKey)
    val evsFreqs = extractFilterParams(evsFilters, allGroupedFiltersAsStringKey)
    val exacFreqs = extractFilterParams(exacFilters, allGroupedFiltersAsStringKey)
    val gnomadFreqs = extractFilterParams(gnomadFilters, allGroupedFiltersAsStringKey)
    val gnomadWgsFreqs = extractFilterParams(gnomadWGSFilters, allGroupedFiltersAsStringKey)
    val gnomadExFreqs = extractFilterParams(gnomadExomeFilters, allGroupedFiltersAsStringKey)

    // Generic GnomAD names and GnomAD Genome names map to the same field values, so on ++ the
    // Genome threshold replaces the generic one wherever both are set. For example, generic ALL
    // 5.0 and Genome ALL 1.0 leave ALL -> Some(1.0). Exome thresholds stay in their own map.
    val actualGnomadWgsFreqs : Map[IAEGnomADFreqField, Option[Double]]  = gnomadFreqs ++ gnomadWgsFreqs

    new VariantFilterOperation(gaf, quality, readDepth, clinvarPathogenic, clinvarDrugResponse,
      oneKgFreqs, evsFreqs, exacFreqs, actualGnomadWgsFreqs, gnomadExFreqs, verCheck)
  }

  /**
   * Keeps the table entries whose display name the caller supplied, then re-keys each threshold by
   * that entry's field value. A threshold supplied as None is kept as None, and freqFilters treats
   * that as no check.
   */
  private def extractFilterParams[T](filtMap: ListMap[String, T], allGroupedFiltersAsStringKey: Map[String, Option[Double]]) : Map[T, Option[Double]] = {
    filtMap.filter(p => allGroupedFiltersAsStringKey.contains(p._1))
      .map(p => filtMap(p._1) -> allGroupedFiltersAsStringKey(p._1))
  }

  /**
   * These display names are not looked up by apply. GAF, quality, read depth and the ClinVar
   * switches arrive as separate arguments instead. Only the first three of these names appear in
   * legacyFilterNames.
   */
  val gafParam = "Global Allele Frequency [in %] Higher than"

  val qcParam = "Quality score lower than"
  val readDepthParam = "Read depth support less than"
  val clinvarPathogenicParam = "Do NOT remove any variant labeled as Pathogenic or Likely Pathogenic in ClinVar"
  val clinvarDrugResponseParam = "Do NOT remove any variant labeled as Drug response in ClinVar"

  /**
   * Each table maps a display name to the annotation field it filters. ListMap keeps declaration
   * order for iteration and for the key sets built below.
   */
  val oneKgFilters = ListMap(
    "1000 Genomes Project allele frequency [in %] for the African super population higher than" -> IAEOneKg.FrequencyField.AFR,
    "1000 Genomes Project allele frequency [in %] for all populations higher than" -> IAEOneKg.FrequencyField.ALL,
    "1000 Genomes Project allele frequency [in %] for the Ad Mixed American super population higher than" -> IAEOneKg.FrequencyField.AMR,
    "1000 Genomes Project allele frequency [in %] for the East Asian super population higher than" -> IAEOneKg.FrequencyField.EAS,
    "1000 Genomes Project allele frequency [in %] for the European super population higher than" -> IAEOneKg.FrequencyField.EUR,
    "1000 Genomes Project allele frequency [in %] for the South Asian super population higher than" -> IAEOneKg.FrequencyField.SAS
  )

  val evsFilters = ListMap(
    "Exome Sequencing Project allele frequency [in %] for all populations higher than" -> IAEEvs.FrequencyField.ALL,
    "Exome Sequencing Project allele frequency [in %] for the African population higher than" -> IAEEvs.FrequencyField.AFR,
    "Exome Sequencing Project allele frequency [in %] for the European population higher than" -> IAEEvs.FrequencyField.EUR
  )

  val exacFilters = ListMap(
    "ExAC allele frequency [in %] for all populations higher than" -> IAEExAC.FrequencyField.ALL,
    "ExAC allele frequency [in %] for the African / African American population higher than" -> IAEExAC.FrequencyField.AFR,
    "ExAC allele frequency [in %] for the Latino population higher than" -> IAEExAC.FrequencyField.AMR,
    "ExAC allele frequency [in %] for the East Asian population higher than" -> IAEExAC.FrequencyField.EAS,
    "ExAC allele frequency [in %] for the Finnish population higher than" -> IAEExAC.FrequencyField.FIN,
    "ExAC allele frequency [in %] for the Non-Finnish European population higher than" -> IAEExAC.FrequencyField.NFE,
    "ExAC allele frequency [in %] for the South Asian population higher than" -> IAEExAC.FrequencyField.SAS,
    "ExAC allele frequency [in %] for the Other population higher than" -> IAEExAC.FrequencyField.OTH
  )

  val gnomadFilters = ListMap(
    "GnomAD allele frequency [in %] for all populations higher than" -> IAEGnomADFreqField.ALL,
    "GnomAD allele frequency [in %] for the African / African American population higher than" -> IAEGnomADFreqField.AFR,
    "GnomAD allele frequency [in %] for the Latino population higher than" -> IAEGnomADFreqField.AMR,
    "GnomAD allele frequency [in %] for the Ashkenazi Jewish population higher than" -> IAEGnomADFreqField.ASJ,
    "GnomAD allele frequency [in %] for the East Asian population higher than" -> IAEGnomADFreqField.EAS,
    "GnomAD allele frequency [in %] for the Finnish population higher than" -> IAEGnomADFreqField.FIN,
    "GnomAD allele frequency [in %] for the Non-Finnish European population higher than" -> IAEGnomADFreqField.NFE,
    "GnomAD allele frequency [in %] for the South Asian population higher than" -> IAEGnomADFreqField.SAS,
    "GnomAD allele frequency [in %] for the Other population higher than" -> IAEGnomADFreqField.OTH
  )

  /**
   * The names differ from gnomadFilters only by the word Genome, yet the values are the same field
   * keys, which is what lets apply merge the two maps.
   */
  val gnomadWGSFilters = ListMap(
    "GnomAD Genome allele frequency [in %] for all populations higher than" -> IAEGnomADFreqField.ALL,
    "GnomAD Genome allele frequency [in %] for the African / African American population higher than" -> IAEGnomADFreqField.AFR,
    "GnomAD Genome allele frequency [in %] for the Latino population higher than" -> IAEGnomADFreqField.AMR,
    "GnomAD Genome allele frequency [in %] for the Ashkenazi Jewish population higher than" -> IAEGnomADFreqField.ASJ,
    "GnomAD Genome allele frequency [in %] for the East Asian population higher than" -> IAEGnomADFreqField.EAS,
    "GnomAD Genome allele frequency [in %] for the Finnish population higher than" -> IAEGnomADFreqField.FIN,
    "GnomAD Genome allele frequency [in %] for the Non-Finnish European population higher than" -> IAEGnomADFreqField.NFE,
    "GnomAD Genome allele frequency [in %] for the South Asian population higher than" -> IAEGnomADFreqField.SAS,
    "GnomAD Genome allele frequency [in %] for the Other population higher than" -> IAEGnomADFreqField.OTH
  )

  /**
   * Kept apart from the other GnomAD tables, so these thresholds are checked against the variant's
   * exome GnomAD data rather than getGnomad.
   */
  val gnomadExomeFilters = ListMap(
    "GnomAD Exome allele frequency [in %] for all populations higher than" -> IAEGnomADFreqField.ALL,
    "GnomAD Exome allele frequency [in %] for the African / African American population higher than" -> IAEGnomADFreqField.AFR,
    "GnomAD Exome allele frequency [in %] for the Latino population higher than" -> IAEGnomADFreqField.AMR,
    "GnomAD Exome allele frequency [in %] for the Ashkenazi Jewish population higher than" -> IAEGnomADFreqField.ASJ,
    "GnomAD Exome allele frequency [in %] for the East Asian population higher than" -> IAEGnomADFreqField.EAS,
    "GnomAD Exome allele frequency [in %] for the Finnish population higher than" -> IAEGnomADFreqField.FIN,
    "GnomAD Exome allele frequency [in %] for the Non-Finnish European population higher than" -> IAEGnomADFreqField.NFE,
    "GnomAD Exome allele frequency [in %] for the South Asian population higher than" -> IAEGnomADFreqField.SAS,
    "GnomAD Exome allele frequency [in %] for the Other population higher than" -> IAEGnomADFreqField.OTH
  )

  /**
   * Legacy frequency names leave out the GnomAD Genome and GnomAD Exome tables.
   */
  def legacyFreqFilterNames = oneKgFilters.keySet ++ evsFilters.keySet ++ exacFilters.keySet ++ gnomadFilters.keySet
  /**
   * Quality, read depth and GAF come first, then the legacy frequency names in table order.
   */
  def legacyFilterNames: scala.collection.immutable.IndexedSeq[Any] =
    scala.collection.immutable.IndexedSeq(qcParam, readDepthParam, gafParam) ++ legacyFreqFilterNames

  // would be the super set of the filter names in the underlying annotation,
  // however, any one annotation may not necessarily contain all of these
  def allFilterNames = oneKgFilters.keySet ++ evsFilters.keySet ++
    exacFilters.keySet ++ gnomadFilters.keySet ++
    gnomadWGSFilters.keySet ++ gnomadExomeFilters.keySet

}

/**
 * Holds thresholds already re-keyed by field, each a percent value or None. nirvanaVersion is used
 * only by checkVersion.
 */
class VariantFilterOperation(val gaf: Option[Double], val quality: Option[Double],
            val readDepth : Option[Int], val clinvarPathogenic: Option[Boolean],
            val clinvarDrugResponse: Option[Boolean],
            val oneKgFreqs: Map[IAEOneKg.FrequencyField, Option[Double]],
            val evsFreqs: Map[IAEEvs.FrequencyField, Option[Double]],
            val exacFreqs: Map[IAEExAC.FrequencyField, Option[Double]],
            val gnomadFreqs: Map[IAEGnomADFreqField, Option[Double]],
            val gnomadExFreqs: Map[IAEGnomADFreqField, Option[Double]],
            val nirvanaVersion: Option[SeqVarAnnotVersionChecker]) {

  def freqFilters(variant: IAEVariant) : Boolean = {
    // The ClinVar exemption is checked first, so an exempt variant is kept even if it fails every
    // frequency threshold.
    if(knownPathogenic(variant) || knownDrugResponse(variant)){
      return true
    }
    // ok to have them always defined for simplicity, so checking for empty or missing values
    val isOneKgFreqOK = oneKgFreqs.forall{ case (field: IAEOneKg.FrequencyField, param: Option[Double]) =>
      param.isEmpty || !variant.getOneKg.hasFrequencyField(field) || variant.getOneKg.getFrequencyField(field) <= param.get/100.0 }

    val isEvsFreqOK = evsFreqs.forall{ case (field: IAEEvs.FrequencyField, param: Option[Double]) =>
      param.isEmpty || !variant.getEvs.hasFrequencyField(field) || variant.getEvs.getFrequencyField(field) <= param.get/100.0 }

    val isExacFreqOK = exacFreqs.forall{ case (field: IAEExAC.FrequencyField, param: Option[Double]) =>
      param.isEmpty || !variant.getExac.hasFrequencyField(field) || variant.getExac.getFrequencyField(field) <= param.get/100.0 }

    // gnomadFreqs already holds the merged generic and Genome thresholds, and both kinds are
    // compared with getGnomad.
    val isGnomadFreqOK = gnomadFreqs.forall{ case (field: IAEGnomADFreqField, param: Option[Double]) =>
      param.isEmpty || !variant.getGnomad.hasFrequencyField(field) || variant.getGnomad.getFrequencyField(field) <= param.get/100.0 }

    val isGnomadExFreqOK = gnomadExFreqs.forall{ case (field: IAEGnomADFreqField, param: Option[Double]) =>
      param.isEmpty || !variant.getGnomadExome.hasFrequencyField(field) || variant.getGnomadExome.getFrequencyField(field) <= param.get/100.0 }

    // Every check must pass. The five vals above are computed before this line, so each source is
    // evaluated even when an earlier one fails.
    isGafOk(variant) && isOneKgFreqOK && isEvsFreqOK && isExacFreqOK && isGnomadFreqOK && isGnomadExFreqOK
  }

  /**
   * GAF is tested only when a threshold is set, the variant has a GMAF, and its global minor
   * allele matches the alternate allele. In every other case it passes.
   */
  private def isGafOk(variant: IAEVariant) : Boolean = gaf.isEmpty || !variant.hasGmaf || !variant.globalMinorAlleleMatchesAlt ||
    variant.getGmaf <= gaf.get/100.0

  /**
   * Hyphens, underscores and spaces are removed before lowercasing. So Likely_pathogenic, Likely
   * pathogenic and likely-pathogenic all become likelypathogenic and match the tokens below.
   */
  private val seps = "[-_ ]".r
  private val pathogenicTokens = Set("pathogenic", "likelypathogenic")
  private val drugResponseTokens = Set("drugresponse")

  /**
   * The exemption applies only when the option is Some(true), the variant has ClinVar data, and at
   * least one ClinVar entry is allele specific with a matching significance.
   */
  private def knownPathogenic(variant: IAEVariant) : Boolean = {
    clinvarPathogenic.isDefined && clinvarPathogenic.get &&
      variant.hasClinVar && variant.getClinVar.asScala.exists(clinVarEntry => hasAlleleSpecificSignificance(clinVarEntry, pathogenicTokens))
  }

  private def knownDrugResponse(variant: IAEVariant) : Boolean = {
    clinvarDrugResponse.isDefined && clinvarDrugResponse.get &&
      variant.hasClinVar && variant.getClinVar.asScala.exists(clinVarEntry => hasAlleleSpecificSignificance(clinVarEntry, drugResponseTokens))
  }

  /**
   * An entry without the allele-specific flag, or with it set to false, never matches, whatever
   * its significance.
   */
  private def hasAlleleSpecificSignificance(clinVarEntry: IAEClinVar, significanceTokens: Set[String]) : Boolean = {
    clinVarEntry.hasIsAlleleSpecific && clinVarEntry.getIsAlleleSpecific &&
      isSignificanceContained(clinVarEntry.getSignificance.asScala, significanceTokens)
  }

  private def isSignificanceContained(allSignificances: scala.collection.mutable.Buffer[String], tokens: Set[String]): Boolean = {
    // The whole normalised string must equal a token. Pathogenic, low penetrance becomes
    // pathogenic,lowpenetrance and does not match, while Drug Response becomes drugresponse and
    // does.
    allSignificances.exists(significance => {tokens.contains(seps.replaceAllIn(significance, "").toLowerCase)})
  }

  /**
   * Returns the checker's result for the header, and None when no checker was given.
   */
  def checkVersion(header: NirvanaHeader) : Option[String] = {
    nirvanaVersion match {
      case Some(x) => x.checkVersion(header)
      case None => None
    }
  }
}
