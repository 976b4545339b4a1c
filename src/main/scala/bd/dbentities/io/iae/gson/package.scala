/*
 * Lets IAEGnomADFreqField also name the enumeration's value type.
 */
package bd.dbentities.io.iae

package object gson {
  type IAEGnomADFreqField = IAEGnomADFreqField.Value
}
