import java.nio.file.Files;
import java.nio.file.Paths;

import org.w3c.dom.Document;

// Reads a plist file and prints the value stored under a key.
// Run after building: java -cp target/classes example/Example.java example/sample.plist KEY
public class Example {

	public static void main(String[] args) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
		Document doc = ThaUtil.getDocumentFromString(xml);
		// A malformed file yields a null document, so exit with status 1 here.
		if (doc == null) { System.err.println("not a valid XML file: " + args[0]); System.exit(1); }
		// Prints "null" when the key is absent or has no value.
		System.out.println(ThaUtil.getValueForKey(doc, args[1]));
	}
}
