/*
 * Decides whether a VCF variant or an IAE position passes filter-label screening. Records that are
 * not filtered, and positions that carry PASS, are accepted outright; anything else goes to the
 * subclass's set test. The whitelist version accepts labels that share any member with the set,
 * and the exclusion version accepts labels that share none. DEFAULT uses an empty whitelist, so it
 * accepts only unfiltered records, while ALL uses an empty exclusion set and accepts every record.
 */
package bd.nexus.operations.snv

import bd.dbentities.SeqVarConstants.PASS_FILTER
import bd.dbentities.io.iae.gson.IAEPosition
import htsjdk.variant.variantcontext.VariantContext

import scala.collection.JavaConversions._

abstract class VcfFilterLabelOperation(val filterString: Set[String]) {

  def acceptFilterLabel(variant: VariantContext): Boolean = {
    acceptDefaultFilterLabels(variant) ||
      acceptFilterSet(variant.getFilters.toSet)
  }

  def acceptFilterLabel(position: IAEPosition): Boolean = {
    acceptDefaultFilterLabels(position) ||
      acceptFilterSet(position.getFilters.toSet)
  }

  private def acceptDefaultFilterLabels(position: IAEPosition) = {
    // An empty filter list, or one that contains PASS, accepts the position without consulting the
    // label set.
    position.getFilters.isEmpty ||
      position.getFilters.contains(PASS_FILTER)
  }

  private def acceptDefaultFilterLabels(variant: VariantContext) = !variant.isFiltered

  protected def acceptFilterSet(labels: Set[String]): Boolean
}

class VcfFilterLabelWhitelistOperation(whitelist: Set[String]) extends VcfFilterLabelOperation(whitelist) {
  override protected def acceptFilterSet(labels: Set[String]): Boolean = (labels intersect filterString).nonEmpty
}

class VcfFilterLabelExclusionOperation(blacklist: Set[String]) extends VcfFilterLabelOperation(blacklist) {
  override protected def acceptFilterSet(labels: Set[String]): Boolean = (labels intersect filterString).isEmpty
}

object VcfFilterLabelOperation {
  def DEFAULT: VcfFilterLabelWhitelistOperation = {
    new VcfFilterLabelWhitelistOperation(Set.empty)
  }

  def ALL: VcfFilterLabelExclusionOperation = {
    new VcfFilterLabelExclusionOperation(Set.empty)
  }
}
