/*
 * Runs a connected-components job on a local Spark context. run reads the text file at args[0],
 * passes it to the subclass's getcc, writes the result to args[1], and closes the context even if
 * a step fails. isChange is the convergence test that getcc loops on, and it compares two
 * labelings by their counts and by a join on the vertex key.
 */
package TelvoFen.spark.connected_components.question;

import java.io.Serializable;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;

import scala.Tuple2;

public abstract class ConnectedComponents implements Serializable {

    private static final String MODE = "local";

    public void run(String[] args) {
        JavaSparkContext sc = new JavaSparkContext(MODE,getClass().getName());
        try {
            JavaRDD<String> text = sc.textFile(args[0]);
            JavaPairRDD<String,Integer> cc = getcc(text);
            cc.saveAsTextFile(args[1]);
        } finally {
            sc.close();
        }
    }

    public abstract JavaPairRDD<String,Integer> getcc(JavaRDD<String> text);

    //if two RDD is same, return false
    public static boolean isChange(JavaPairRDD<String, Integer> min,
                                   JavaPairRDD<String, Integer> min_new) {
        //if length is different, return false
        long count1 = min.count();
        long count2 = min_new.count();
        if(count1 != count2) {
            return false;
        }

        // The join pairs the old and new label of each vertex; count is an action, so this runs
        // Spark jobs over both RDDs.
        long unchanged_count = min.join(min_new).filter(
                new Function<Tuple2<String, Tuple2<Integer, Integer>>, Boolean>() {
                    @Override
                    public Boolean call(Tuple2<String, Tuple2<Integer, Integer>> v1) throws Exception {
                        if(v1._2._1.equals(v1._2._2)) {
                            return true;
                        }
                        return false;
                    }
                }
        ).count();
        // When every joined label matches, no vertex changed, so the caller's loop stops.
        if(unchanged_count == count1) {
            return false;
        }
        return true;
    }
}
