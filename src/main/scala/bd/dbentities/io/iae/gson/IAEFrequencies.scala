package bd.dbentities.io.iae.gson

/**
 * The allele frequencies of one source, as fractions (0.05 is 5 %), keyed in the JSON by the
 * population in lower case, e.g. {"all": 0.01, "afr": 0.02}. A population absent from the JSON
 * has no frequency field.
 */
class IAEFrequencies[F <: Enumeration#Value] extends java.util.HashMap[String, java.lang.Double] {
  def hasFrequencyField(field: F): Boolean = get(field.toString.toLowerCase) != null

  def getFrequencyField(field: F): Double = get(field.toString.toLowerCase)
}

object IAEOneKg {
  object FrequencyField extends Enumeration { val AFR, ALL, AMR, EAS, EUR, SAS = Value }
  type FrequencyField = FrequencyField.Value
}

class IAEOneKg extends IAEFrequencies[IAEOneKg.FrequencyField]

object IAEEvs {
  object FrequencyField extends Enumeration { val ALL, AFR, EUR = Value }
  type FrequencyField = FrequencyField.Value
}

class IAEEvs extends IAEFrequencies[IAEEvs.FrequencyField]

object IAEExAC {
  object FrequencyField extends Enumeration { val ALL, AFR, AMR, EAS, FIN, NFE, SAS, OTH = Value }
  type FrequencyField = FrequencyField.Value
}

class IAEExAC extends IAEFrequencies[IAEExAC.FrequencyField]

// the populations of GnomAD, for its genome and exome frequencies alike
object IAEGnomADFreqField extends Enumeration { val ALL, AFR, AMR, ASJ, EAS, FIN, NFE, SAS, OTH = Value }

class IAEGnomAD extends IAEFrequencies[IAEGnomADFreqField]
