/*
 * Tests a Spark job that labels each vertex with the smallest id in its connected component. main
 * reads tab-separated edge lines from a file and writes part files, getcc does the same on an RDD
 * of lines, and isChange compares two labelings.
 */
package TelvoFen.spark.connected_components.impl;

import static TelvoFen.spark.connected_components.question.ConnectedComponents.isChange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scala.Tuple2;

public class ConnectedComponentsImplTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mainWritesSmallestIdOfEachComponent() throws Exception {
    File in = tmp.newFile("graph.txt");
    // The components are {5,3,9}, {7,8} and the lone vertex 4 from a line with no tab, so the
    // expected labels are 3, 7 and 4.
    Files.write(in.toPath(), "5\t3\n3\t9\n7\t8\n4\n".getBytes());
    File out = new File(tmp.getRoot(), "out");
    ConnectedComponentsImpl.main(new String[]{in.getPath(), out.getPath()});
    Set<String> lines = new HashSet<>();
    // Output may be split over several part files in any order, so the lines are gathered into a
    // set.
    for (File part : out.listFiles((dir, name) -> name.startsWith("part-"))) {
      lines.addAll(Files.readAllLines(part.toPath()));
    }
    assertEquals(new HashSet<>(Arrays.asList("(5,3)", "(3,3)", "(9,3)", "(7,7)", "(8,7)", "(4,4)")), lines);
  }

  @Test
  public void getccIteratesUntilSmallestIdReachesWholeChain() {
    // Try-with-resources stops the context so the next test can start another in the same JVM.
    try (JavaSparkContext sc = new JavaSparkContext("local", "test")) {
      Map<String, Integer> cc = new ConnectedComponentsImpl()
          .getcc(sc.parallelize(Arrays.asList("4\t3", "3\t2", "2\t1"))).collectAsMap();
      assertEquals(4, cc.size());
      for (String vertex : Arrays.asList("1", "2", "3", "4")) {
        assertEquals(Integer.valueOf(1), cc.get(vertex));
      }
    }
  }

  @Test
  public void isChangeComparesLabelings() {
    try (JavaSparkContext sc = new JavaSparkContext("local", "test")) {
      JavaPairRDD<String, Integer> min = sc.parallelizePairs(Arrays.asList(
          new Tuple2<>("1", 1), new Tuple2<>("2", 1)));
      assertFalse(isChange(min, sc.parallelizePairs(Arrays.asList(
          new Tuple2<>("2", 1), new Tuple2<>("1", 1)))));
      assertTrue(isChange(min, sc.parallelizePairs(Arrays.asList(
          new Tuple2<>("1", 1), new Tuple2<>("2", 2)))));
      // A key missing from the second labeling is expected not to count as a change.
      assertFalse(isChange(min, sc.parallelizePairs(Arrays.asList(new Tuple2<>("1", 1)))));
    }
  }
}
