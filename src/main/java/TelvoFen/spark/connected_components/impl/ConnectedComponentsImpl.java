/*
 * Labels every vertex of an undirected graph with the smallest integer id in its connected
 * component, using repeated min-label propagation in Spark. getcc builds a symmetric edge list and
 * an initial labeling in which each vertex carries its own id. Each round joins the edges with the
 * current labels so labels move one hop, and the loop stops when the inherited isChange reports no
 * difference.
 */
package TelvoFen.spark.connected_components.impl;

import TelvoFen.spark.connected_components.question.ConnectedComponents;

import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.api.java.function.PairFunction;

import scala.Tuple2;

public class ConnectedComponentsImpl extends ConnectedComponents{

  public static void main(String[] args) {
    new ConnectedComponentsImpl().run(args);
  }

  @Override
  public JavaPairRDD<String, Integer> getcc(JavaRDD<String> text) {
    JavaPairRDD<String,Integer> edges = text.flatMapToPair((
        (PairFlatMapFunction<String, String, Integer>)string -> {
          // Each line is a vertex followed by its neighbours, separated by tabs; every token must
          // parse as an int or parseInt throws.
          String[] vertices = string.split("\t");
          List<Tuple2<String,Integer>> pairs = new ArrayList<>(3);
          // Both directions are emitted so labels can flow either way, e.g. the line "1\t2" gives
          // (1,2) and (2,1).
          for(int i = 1; i < vertices.length; i++) {
            pairs.add(new Tuple2(vertices[0], Integer.parseInt(vertices[i])));
            pairs.add(new Tuple2(vertices[i], Integer.parseInt(vertices[0])));
          }
          // The self-edge makes the join send a vertex's own label back to itself, so the vertex
          // keeps its label in every round.
          pairs.add(new Tuple2(vertices[0],Integer.parseInt(vertices[0])));
          return pairs.iterator();
        }
    )).distinct();

    JavaPairRDD<String, Integer> min = text.flatMapToPair((
        (PairFlatMapFunction<String, String, Integer>)string -> {
          String[] vertices = string.split("\t");
          List<Tuple2<String,Integer>> pairs = new ArrayList<>(vertices.length);
          for(String vertex: vertices) {
            pairs.add(new Tuple2(vertex, Integer.parseInt(vertex)));
          }
          return pairs.iterator();
        }
    )).reduceByKey((a, b)->Math.min(a,b));

    while(true) {
      // The join yields (u,(w,label of u)); keyed by w and reduced by min, each vertex takes the
      // least label among itself and its neighbours. For lines "1\t2" and "2\t3", round one gives
      // 1→1, 2→1, 3→2, round two gives 3→1, and round three changes nothing.
      JavaPairRDD<String, Integer> min_new = edges.join(min).values().mapToPair((
          (PairFunction<Tuple2<Integer, Integer>, String, Integer>) i -> {
            return new Tuple2<>(i._1.toString(), Math.min(i._1, i._2));
          }
          )).reduceByKey((a, b)->Math.min(a,b));
      if(!isChange(min, min_new)) { // converged
        return min;
      }
      min = min_new;
    }
  }
}
