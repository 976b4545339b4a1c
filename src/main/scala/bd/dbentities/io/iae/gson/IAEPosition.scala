package bd.dbentities.io.iae.gson

/**
 * A position as Gson reads it from annotation JSON; filters holds its FILTER labels.
 */
class IAEPosition {
  private var filters = new java.util.ArrayList[String]

  def getFilters: java.util.List[String] = filters
}
