package bd.dbentities

object SeqVarConstants {
  // the FILTER label of a record that passed every filter
  val PASS_FILTER = "PASS"
}
