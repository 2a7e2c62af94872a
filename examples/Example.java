/*
 * Reads a greeting from a properties file, writes it to the "example" log, then parses a bracketed
 * list into a tree and prints that tree.
 */
import com.hp.ruc.config.ConfigFactory;
import com.hp.ruc.log.Log;
import com.hp.ruc.log.LogFactory;
import com.hp.ruc.parser.Branch;
import com.hp.ruc.parser.Leaf;
import com.hp.ruc.parser.Parser;

public class Example {
	public static void main(String[] args) throws Exception {
		String greeting = ConfigFactory.getInstance().getConfig("examples/example.properties").getProperty("greeting");
		System.out.println("config: " + greeting);

		LogFactory.getLog("example").write(Log.INFO, greeting);
		System.out.println("log:    written to target/example_<today>.log");

		Leaf[] tree = Parser.decodeValue("list(a;b;c)", new String[] { "()", ";" });
		System.out.println("parser: " + show(tree[0]));
	}

	/**
	 * Leaves print as their value; a branch prints its value, then each child in turn,
	 * recursively, inside brackets.
	 */
	static String show(Leaf leaf) {
		if (!(leaf instanceof Branch)) {
			return leaf.getValue();
		}
		// A branch with a null value gets an empty prefix, so "null" is never printed.
		StringBuilder text = new StringBuilder(leaf.getValue() == null ? "" : leaf.getValue()).append("[");
		for (Leaf child : ((Branch) leaf).getChilds()) {
			text.append(" ").append(show(child));
		}
		return text.append(" ]").toString();
	}
}
