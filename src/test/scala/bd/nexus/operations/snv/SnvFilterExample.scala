/*
 * Runs one frequency filter and several FILTER-label operations over sample inputs, printing a
 * verdict per variant and per VCF record. The annotation JSON is read once as a tree, and its
 * header is version-checked first. A variant is then kept only if its position passes the default
 * label check and the variant passes the frequency filters. For each VCF record, it prints how
 * each of three label operations decides.
 */
package bd.nexus.operations.snv

import java.io.{File, FileReader}

import bd.dbentities.io.iae.gson.{IAEPosition, IAEVariant}
import bd.domainentities.core.NirvanaHeader
import com.google.gson.{Gson, JsonParser}
import htsjdk.variant.vcf.VCFFileReader

import scala.collection.JavaConverters._

/**
 * The README's example: filters the variants of an annotation JSON file and the records of a VCF
 * file, given as arguments, or else the sample files in example/.
 */
object SnvFilterExample {
  def main(args: Array[String]): Unit = {
    // The pattern needs exactly two elements, so any other argument count falls back to the sample
    // paths.
    val Array(jsonPath, vcfPath) = if (args.length == 2) args else Array("example/annotation.json", "example/variants.vcf")
    val gson = new Gson
    val annotation = JsonParser.parseReader(new FileReader(jsonPath)).getAsJsonObject
    // Thresholds are percentages while the JSON holds fractions, so 1.0 here corresponds to a
    // frequency of 0.01.
    val filter = VariantFilterOperation(gaf = Some(1.0), quality = None, readDepth = None,
      clinvarPathogenic = Some(true), clinvarDrugResponse = Some(true), allGroupedFiltersAsStringKey = Map(
        "1000 Genomes Project allele frequency [in %] for all populations higher than" -> Some(1.0),
        "GnomAD allele frequency [in %] for all populations higher than" -> Some(1.0),
        "GnomAD Exome allele frequency [in %] for all populations higher than" -> Some(0.5)),
      verCheck = Some(new NirvanaAnnotVersionChecker(40, 50)))
    val header = gson.fromJson(annotation.get("header"), classOf[NirvanaHeader])
    // checkVersion returns None when compatible, so the compatibility line prints only then.
    println(filter.checkVersion(header).getOrElse(s"data version ${header.dataVersion} is compatible"))
    for (element <- annotation.getAsJsonArray("positions").asScala; position = element.getAsJsonObject;
         variant <- position.getAsJsonArray("variants").asScala) {
      // The label check reads the position's filters and the frequency check reads the variant;
      // with &&, a variant on a rejected position is never decoded.
      val kept = VcfFilterLabelOperation.DEFAULT.acceptFilterLabel(gson.fromJson(position, classOf[IAEPosition])) &&
        filter.freqFilters(gson.fromJson(variant, classOf[IAEVariant]))
      println(s"variant ${position.get("chromosome").getAsString}:${position.get("position")} " +
        s"${variant.getAsJsonObject.get("altAllele").getAsString} ${if (kept) "kept" else "removed"}")
    }
    val operations = Seq("DEFAULT" -> VcfFilterLabelOperation.DEFAULT, "ALL" -> VcfFilterLabelOperation.ALL,
      "only LowQual" -> new VcfFilterLabelWhitelistOperation(Set("LowQual")))
    // The false flag opens the VCF without requiring an index.
    val reader = new VCFFileReader(new File(vcfPath), false)
    for (record <- reader.iterator.asScala) {
      println(s"record ${record.getContig}:${record.getStart} FILTER ${record.getFilters}: " +
        operations.map { case (name, op) => s"$name ${if (op.acceptFilterLabel(record)) "kept" else "removed"}" }.mkString(", "))
    }
    reader.close()
  }
}
