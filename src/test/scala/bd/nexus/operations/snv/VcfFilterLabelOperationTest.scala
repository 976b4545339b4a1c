/*
 * Checks that each FILTER-label operation gives the same verdicts for VCF records and for
 * annotation positions carrying the same four label sets. Both tests share the expected lists, so
 * the two acceptFilterLabel overloads must agree.
 */
package bd.nexus.operations.snv

import java.nio.file.Files

import bd.dbentities.io.iae.gson.IAEPosition
import com.google.gson.Gson
import htsjdk.variant.vcf.VCFFileReader
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class VcfFilterLabelOperationTest {
  // the records' FILTER columns: PASS, none, LowQual, LowQual;LowDP
  private val operations = Seq(
    VcfFilterLabelOperation.DEFAULT -> Seq(true, true, false, false),
    VcfFilterLabelOperation.ALL -> Seq(true, true, true, true),
    new VcfFilterLabelWhitelistOperation(Set("LowDP")) -> Seq(true, true, false, true),
    new VcfFilterLabelExclusionOperation(Set("LowDP")) -> Seq(true, true, true, false))

  @Test def acceptsVcfRecordsByTheirFilterLabels(): Unit = {
    val vcf = Files.createTempFile("labels", ".vcf")
    // One record per FILTER value, at positions 1 to 4, in the order of the expectations.
    Files.write(vcf, ("##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n" +
      Seq("PASS", ".", "LowQual", "LowQual;LowDP").zipWithIndex
        .map { case (filter, i) => s"1\t${i + 1}\t.\tA\tT\t50\t$filter\t.\n" }.mkString).getBytes)
    vcf.toFile.deleteOnExit()
    val reader = new VCFFileReader(vcf.toFile, false)
    // Records are collected before close, since the iterator reads from the open file.
    val records = reader.iterator.asScala.toList
    reader.close()
    for ((operation, expected) <- operations) assertEquals(expected, records.map(operation.acceptFilterLabel))
  }

  @Test def acceptsAnnotationPositionsByTheirFilters(): Unit = {
    // {} leaves filters as its initial empty list, matching the VCF's dot.
    val positions = Seq("""{"filters": ["PASS"]}""", "{}", """{"filters": ["LowQual"]}""",
      """{"filters": ["LowQual", "LowDP"]}""").map(new Gson().fromJson(_, classOf[IAEPosition]))
    for ((operation, expected) <- operations) assertEquals(expected, positions.map(operation.acceptFilterLabel))
  }
}
