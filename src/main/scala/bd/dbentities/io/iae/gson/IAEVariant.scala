/*
 * Holds the fields Gson fills from one variant's annotation JSON and hands them to the frequency
 * filters. Nullable boxed fields come with a has method that reports whether the JSON supplied
 * them, so callers can check before the unboxing getters.
 */
package bd.dbentities.io.iae.gson

/**
 * A variant as Gson reads it from annotation JSON. A frequency source absent from the JSON is
 * still defined, with no frequency field.
 */
class IAEVariant {
  private var altAllele: String = _
  private var globalMinorAllele: String = _
  private var globalMinorAlleleFrequency: java.lang.Double = _
  private var clinvar: java.util.List[IAEClinVar] = _
  /**
   * Initialised here so a source missing from the JSON still yields an empty map rather than null;
   * Gson replaces it only when the key is present.
   */
  private var oneKg = new IAEOneKg
  private var evs = new IAEEvs
  private var exac = new IAEExAC
  private var gnomad = new IAEGnomAD
  private var gnomadExome = new IAEGnomAD

  def hasGmaf: Boolean = globalMinorAlleleFrequency != null

  def getGmaf: Double = globalMinorAlleleFrequency

  /**
   * Both alleles must be present and equal; alt T with global minor allele C gives false.
   */
  def globalMinorAlleleMatchesAlt: Boolean = altAllele != null && altAllele == globalMinorAllele

  def hasClinVar: Boolean = clinvar != null

  def getClinVar: java.util.List[IAEClinVar] = clinvar

  def getOneKg: IAEOneKg = oneKg

  def getEvs: IAEEvs = evs

  def getExac: IAEExAC = exac

  def getGnomad: IAEGnomAD = gnomad

  def getGnomadExome: IAEGnomAD = gnomadExome
}

/**
 * One ClinVar entry; isAlleleSpecific stays null when the JSON omits it, which hasIsAlleleSpecific
 * reports.
 */
class IAEClinVar {
  private var isAlleleSpecific: java.lang.Boolean = _
  private var significance = new java.util.ArrayList[String]

  def hasIsAlleleSpecific: Boolean = isAlleleSpecific != null

  def getIsAlleleSpecific: Boolean = isAlleleSpecific

  def getSignificance: java.util.List[String] = significance
}
